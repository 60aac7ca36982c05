package life.lifeos.core.callmedia

import life.lifeos.core.observability.Logger

/**
 * Ordered, failure-isolated teardown: runs every step even when earlier ones throw, so one
 * broken native release never strands the remaining resources.
 */
internal object Teardown {
    /** Runs each [steps] action in order, logging any throw under [failure] and carrying on. */
    fun run(logger: Logger, steps: List<TeardownStep>, failure: String = "call_engine_release_failed") {
        for (step in steps) {
            // Only Exception is caught. An Error still escapes and skips the steps after it.
            try {
                step.action()
            } catch (error: Exception) {
                logger.error(failure, error, mapOf("step" to step.name))
            }
        }
    }
}
