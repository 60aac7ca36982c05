/*
 * Keeps a map from image digest to a positive aspect value in a tab-separated text file, one entry
 * per line. The file comes lazily from the given locator on first use. read treats a missing or
 * unreadable file and bad lines as warnings, not errors, while write replaces the whole file
 * atomically or deletes it when the map is empty.
 */
package life.lifeos.core.artifacts

import java.io.File
import java.io.IOException
import life.lifeos.core.observability.Logger

/**
 * Persists the width/height each image has been measured to, by digest.
 */
class MediaAspectStore(
    locate: () -> File,
    private val logger: Logger,
) {
    constructor(file: File, logger: Logger) :
        this({ file }, logger)

    /**
     * The locator runs once, on the first read or write; later changes to what it would return are
     * not seen.
     */
    private val file by lazy(locate)

    fun read(): Map<String, Double> {
        val lines = try {
            if (!file.isFile) return emptyMap()
            file.readLines()
        } catch (failure: IOException) {
            logger.warning(
                "media_aspects_read_failed",
                mapOf("reason" to (failure.message ?: failure.javaClass.simpleName)),
            )
            return emptyMap()
        }
        val aspects = mutableMapOf<String, Double>()
        var skipped = 0
        for (line in lines) {
            val entry = parse(line)
            // A repeated digest keeps the value from the later line.
            if (entry == null) skipped++ else aspects[entry.first] = entry.second
        }
        // Lines that do not parse are skipped and counted, never failing the load.
        if (skipped > 0) logger.warning("media_aspects_lines_skipped", mapOf("count" to "$skipped"))
        return aspects
    }

    /**
     * Rewritten whole through [AtomicFiles]. An empty map deletes the file
     * rather than persisting nothing.
     */
    fun write(aspects: Map<String, Double>) {
        if (aspects.isEmpty()) {
            if (file.exists() && !file.delete()) {
                logger.warning("media_aspects_write_failed", mapOf("reason" to "delete_refused"))
            }
            return
        }
        // Each line is the digest, a tab, then the Double's text, so 1.5 is written as 1.5, which
        // parse reads back.
        val text = aspects.entries.joinToString("\n") { (digest, aspect) ->
            "$digest$SEPARATOR$aspect"
        }
        try {
            AtomicFiles.write(text.encodeToByteArray(), file)
        } catch (failure: ArtifactStorageError) {
            logger.warning("media_aspects_write_failed", mapOf("reason" to failure.reason))
        }
    }

    private fun parse(line: String): Pair<String, Double>? {
        val digest = ArtifactCacheKey.digest(line.substringBefore(SEPARATOR)) ?: return null
        // A line without a tab yields an empty aspect here, so it is skipped.
        val aspect = line.substringAfter(SEPARATOR, "").toDoubleOrNull() ?: return null
        // Only finite, positive aspects are kept.
        if (!aspect.isFinite() || aspect <= 0.0) return null
        return digest to aspect
    }

    private companion object {
        const val SEPARATOR = '\t'
    }
}
