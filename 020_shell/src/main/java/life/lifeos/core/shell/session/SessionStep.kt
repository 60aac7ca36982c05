package life.lifeos.core.shell.session

/**
 * One named, isolated unit that [runIsolated] runs: a [name] for diagnostics (logged if
 * the step throws) and the suspending [run] itself.
 */
class SessionStep(val name: String, val run: suspend () -> Unit)
