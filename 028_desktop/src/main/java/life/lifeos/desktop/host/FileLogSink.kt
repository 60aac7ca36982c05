package life.lifeos.desktop.host

import java.io.IOException
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.time.Instant
import life.lifeos.core.observability.LogEvent
import life.lifeos.core.observability.LogLevel
import life.lifeos.core.observability.LogSink

/**
 * Durable diagnostics, optionally echoed to a console stream.
 *
 * One generation is kept rather than an open-ended history: when the file
 * reaches [maximumBytes] it is moved aside to `<name>.1`, replacing the
 * previous generation.
 *
 * A failed write is reported once and then never retried: an unwritable log
 * must not take the rest of the host down with it.
 */
class FileLogSink(
    private val file: Path,
    private val minimumLevel: LogLevel,
    private val clock: () -> Instant,
    private val console: PrintStream? = null,
    private val maximumBytes: Long = MAXIMUM_BYTES,
) : LogSink {
    private var broken = false

    @Synchronized
    override fun record(event: LogEvent) {
        if (event.level < minimumLevel) return

        val line =
            "${clock()} ${event.level.name.uppercase()} ${event.line}\n"
        // The console echo comes before the broken check, so the console keeps getting lines after
        // the file has failed.
        console?.print(line)
        if (broken) return
        try {
            rotateIfFull()
            Files.writeString(file, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND)
        } catch (failure: IOException) {
            // The file is unusable from here on; report it once on stderr.
            broken = true
            System.err.println("log_file_unwritable path=$file error=$failure")
        }
    }

    private fun rotateIfFull() {
        if (!Files.exists(file)) {
            // Parent directories are created only when the file is missing; once the file exists,
            // only its size is checked.
            Files.createDirectories(file.parent)
            return
        }
        // Rotation is checked before appending, so the file can end up one line past maximumBytes:
        // a 5,242,879-byte file still takes the next line.
        if (Files.size(file) < maximumBytes) return
        val rotated = file.resolveSibling("${file.fileName}.1")
        Files.move(file, rotated, StandardCopyOption.REPLACE_EXISTING)
    }

    private companion object {
        /**
         * 5 × 1024 × 1024 = 5,242,880 bytes.
         */
        const val MAXIMUM_BYTES = 5L * 1024L * 1024L
    }
}
