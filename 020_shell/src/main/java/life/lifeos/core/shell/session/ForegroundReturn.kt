/*
 * Turns time spent in background into a ReturnPlan; left stores the leave time and returned
 * consumes it, so each leave yields one plan.
 */
package life.lifeos.core.shell.session

/** Decides what to freshen when the app comes back from background. */
class ForegroundReturn {
    private var leftAt: Long? = null

    fun left(now: Long) { leftAt = now }

    fun returned(now: Long, routeFailed: Boolean): ReturnPlan {
        val left = leftAt ?: return ReturnPlan(recheckRoute = false, freshen = false)
        leftAt = null
        val away = now - left
        // Away 60_000 ms: freshen is true, and recheckRoute is true only if routeFailed.
        return ReturnPlan(
            recheckRoute = routeFailed || away >= ROUTE_RECHECK_AFTER_MILLIS,
            freshen = away >= FRESHEN_AFTER_MILLIS,
        )
    }

    companion object {
        const val ROUTE_RECHECK_AFTER_MILLIS = 300_000L
        const val FRESHEN_AFTER_MILLIS = 30_000L
    }
}
