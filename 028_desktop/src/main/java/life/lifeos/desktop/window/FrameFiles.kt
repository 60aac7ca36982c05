/*
 * Persists window placement and the chosen source as two Java properties files in one folder.
 * Every read goes through read, which yields null for an absent or unloadable file. Every write
 * goes through write, which stages the file before replacing the old one. A file whose required
 * keys are missing or malformed is logged through corrupt and also reads as null. I/O errors are
 * logged, never thrown.
 */
package life.lifeos.desktop.window

import life.lifeos.core.featurekit.sources.SourcePick
import life.lifeos.core.observability.Logger
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.Properties

/** Reads and writes the frame and pick files under one folder. */
class FrameFiles(
    private val directory: Path,
    private val logger: Logger,
) {
    fun readFrame(): SavedFrame? {
        val values = read(FRAME) ?: return null
        // All four keys must parse as Int. Because map is inline, the return inside the lambda
        // leaves readFrame with null at the first missing or non-numeric value.
        val coordinates = listOf("x", "y", "width", "height")
            .map { values.getProperty(it)?.toIntOrNull() ?: return corrupt(FRAME) }
        // Any maximized value other than exactly "true", including an absent key, reads as false.
        return SavedFrame(
            x = coordinates[0],
            y = coordinates[1],
            width = coordinates[2],
            height = coordinates[3],
            maximized = values.getProperty("maximized") == "true",
        )
    }

    fun writeFrame(frame: SavedFrame) = write(
        FRAME,
        "x" to frame.x,
        "y" to frame.y,
        "width" to frame.width,
        "height" to frame.height,
        "maximized" to frame.maximized,
    )

    fun readPick(): SourcePick? {
        val values = read(PICK) ?: return null
        // A missing or blank source rejects the whole file, while folder and account may be absent
        // and come back as null.
        val source = values.getProperty("source")?.takeIf { it.isNotBlank() }
            ?: return corrupt(PICK)
        return SourcePick(source, values.getProperty("folder"), values.getProperty("account"))
    }

    fun writePick(pick: SourcePick) = write(
        PICK,
        "source" to pick.source,
        "folder" to pick.folder,
        "account" to pick.account,
    )

    /**
     * Typed Nothing? so it always yields null yet fits the return type of both readers.
     */
    private fun corrupt(name: String): Nothing? {
        logger.warning("window_state_unreadable", mapOf("file" to name, "reason" to "missing_fields"))
        return null
    }

    private fun read(name: String): Properties? {
        val file = directory.resolve(name)
        // An absent file returns null without logging.
        if (!Files.exists(file)) return null
        return try {
            Files.newBufferedReader(file).use { Properties().apply { load(it) } }
        } catch (failure: IOException) {
            logger.warning(
                "window_state_unreadable",
                mapOf("file" to name, "reason" to failure.javaClass.simpleName),
            )
            null
        }
    }

    private fun write(name: String, vararg entries: Pair<String, Any?>) {
        val values = Properties()
        // Null values are skipped, so an absent folder or account is left out of the file and
        // reads back as null.
        entries.forEach { (key, value) -> if (value != null) values.setProperty(key, value.toString()) }
        try {
            Files.createDirectories(directory)
            val staged = directory.resolve("$name.tmp")
            Files.newBufferedWriter(staged).use { values.store(it, null) }
            // The move comes only after the staged file is fully written, so a failure while
            // writing leaves the previous file in place.
            Files.move(staged, directory.resolve(name), StandardCopyOption.REPLACE_EXISTING)
        } catch (failure: IOException) {
            logger.warning(
                "window_state_unwritable",
                mapOf("file" to name, "reason" to failure.javaClass.simpleName),
            )
        }
    }

    private companion object {
        const val FRAME = "window.properties"
        const val PICK = "source.properties"
    }
}
