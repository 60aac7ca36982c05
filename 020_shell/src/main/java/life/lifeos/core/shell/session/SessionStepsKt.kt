@file:JvmName("SessionStepsKt")

package life.lifeos.core.shell.session

import java.util.concurrent.CancellationException

import life.lifeos.core.observability.Logger

/**
 * Runs the [steps] in order, **isolating** failures per step: a throwing step is logged
 * and does not skip the ones after it, while cancellation still propagates. Returns how
 * many steps failed.
 */
suspend fun runIsolated(
    steps: List<SessionStep>,
    logger: Logger,
): Int {
    // Counts failed steps only; an empty list returns 0.
    var failures = 0
    steps.forEach { step ->
        try {
            step.run()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (problem: Exception) {
            failures++
            logger.error("session_step_failed", problem, mapOf("step" to step.name))
        }
    }
    return failures
}
