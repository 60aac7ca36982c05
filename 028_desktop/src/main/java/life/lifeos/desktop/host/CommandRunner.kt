/*
 * Runs system commands behind an interface, so callers can tell an exit code apart from a command
 * that never finished.
 */
package life.lifeos.desktop.host

/** Runs a system command to its end. */
interface CommandRunner {
    fun run(command: List<String>): CommandOutcome
}

/** How a command ended: with an exit [Exited.code], or not run to its end, for a [Failed.reason]. */
sealed interface CommandOutcome {
    data class Exited(val code: Int) : CommandOutcome

    data class Failed(val reason: String) : CommandOutcome
}
