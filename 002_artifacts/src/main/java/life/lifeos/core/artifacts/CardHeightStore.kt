package life.lifeos.core.artifacts

import life.lifeos.core.observability.Logger
import java.io.File
import java.io.IOException
import kotlin.math.abs

/** Card-height persistence: one `key<TAB>height` line per entry. Keys carrying whitespace
 * would not survive the round trip, so [write] never admits one. The file is located lazily,
 * on first use. */
class CardHeightStore(
    locate: () -> File,
    private val logger: Logger,
) {
    /** A store on a fixed file. */
    constructor(file: File, logger: Logger) : this({ file }, logger)

    /**
     * locate runs on first access; if it throws, the next access calls it again.
     */
    private val file by lazy(locate)

    /** A missing file reads as empty; a read failure is warned and reads as empty. Per line, a
     * key is non-blank and whitespace-free and a TAB separates it from the height; the height
     * must be finite and positive. Lines that don't parse are counted in one warning. */
    fun read(): Map<String, Float> {
        val lines = try {
            when {
                // isFile is also false for a directory, which then reads as empty.
                file.isFile -> file.readLines()
                else -> return emptyMap()
            }
        } catch (failure: IOException) {
            val reason = failure.message ?: failure.javaClass.simpleName
            logger.warning("card_heights_read_failed", mapOf("reason" to reason))
            return emptyMap()
        }
        val heights = lines.mapNotNull { line ->
            val key = line.substringBefore('\t').takeIf {
                // substringBefore returns the whole line when there is no TAB, so line != it
                // demands a TAB.
                it.isNotBlank() && line != it && it.none(Char::isWhitespace)
            }
                ?: return@mapNotNull null
            // Only the first TAB splits, so a further TAB makes the height unparseable. The abs
            // check drops NaN and infinities, which toFloatOrNull accepts.
            val height = line.substringAfter('\t').toFloatOrNull()
                ?.takeIf { abs(it) <= Float.MAX_VALUE && it > 0f }
                ?: return@mapNotNull null
            key to height
        }.toMap()
        // Duplicate keys collapse in toMap with the last one winning, so they count as skipped
        // too.
        if (heights.size < lines.size) {
            val skipped = (lines.size - heights.size).toString()
            logger.warning("card_heights_lines_skipped", mapOf("count" to skipped))
        }
        return heights
    }

    /** Writes the entries with valid keys through [AtomicFiles]; with none left, deletes the
     * file. Failures are warned, not thrown. */
    fun write(heights: Map<String, Float>) {
        val kept = heights.filterKeys { it.isNotBlank() && it.none(Char::isWhitespace) }
        if (kept.isEmpty()) {
            if (file.exists() && !file.delete()) {
                logger.warning("card_heights_write_failed", mapOf("reason" to "delete_refused"))
            }
            return
        }
        try {
            AtomicFiles.write(
                kept.entries
                    .joinToString("\n") { (key, height) -> "$key\t$height" }
                    .encodeToByteArray(),
                file,
            )
        } catch (failure: ArtifactStorageError) {
            logger.warning("card_heights_write_failed", mapOf("reason" to failure.reason))
        }
    }
}
