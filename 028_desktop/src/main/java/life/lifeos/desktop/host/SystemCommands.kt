/*
 * Launches each command as an OS process and maps the result to a CommandOutcome: an exit code, or
 * a Failed reason for a timeout, a failed start or an interruption.
 */
package life.lifeos.desktop.host

import java.io.IOException
import java.util.concurrent.TimeUnit

/** Runs commands as real processes, discarding their output and giving up after a timeout. */
object SystemCommands : CommandRunner {
    override fun run(command: List<String>): CommandOutcome =
        try {
            val process = ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start()
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroy()
                CommandOutcome.Failed("timeout")
            } else {
                CommandOutcome.Exited(process.exitValue())
            }
        } catch (_: IOException) {
            // A failed start is reported against the program name, so ["git", "status"] yields
            // git_missing.
            CommandOutcome.Failed("${command.first()}_missing")
        } catch (_: InterruptedException) {
            // Restores the interrupt flag that waitFor cleared, so callers still see the
            // interruption.
            Thread.currentThread().interrupt()
            CommandOutcome.Failed("interrupted")
        }

    private const val TIMEOUT_SECONDS = 10L
}
