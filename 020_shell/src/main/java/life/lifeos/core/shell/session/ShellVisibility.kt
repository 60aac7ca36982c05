package life.lifeos.core.shell.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The foreground reaction: observes app visibility and, on return, follows the
 * [ForegroundReturn] plan — resetting idle connections and checking realtime data when
 * it asks to freshen, re-checking the route when it asks to — before entering the
 * foreground; on backgrounding it records the time and enters the background.
 */
class ShellVisibility(
    private val routing: NetworkLifecycle,
    private val target: ForegroundTarget,
    private val scope: CoroutineScope,
) {
    private val returns = ForegroundReturn()

    fun observe(visibility: AppVisibility) {
        visibility.observe(::foreground, ::background)
    }

    private fun foreground() {
        target.shown(true)

        // Computed after shown(true), from the current time and whether the route last failed.
        val plan = returns.returned(target.now(), routing.routeFailed)

        // Idle connections are reset synchronously, before any foreground work uses them.
        if (plan.freshen) {
            target.resetIdleConnections()
        }
        scope.launch {
            // Runs in the same coroutine, so the route is rechecked before enterForeground starts.
            if (plan.recheckRoute) {
                routing.resumed()
            }
            if (plan.freshen) {
                // Runs alongside entering the foreground.
                launch { target.checkRealtime() }
            }
            target.enterForeground()
        }
    }

    private fun background() {
        target.shown(false)
        // This recorded time is what the next returned() call measures against.
        returns.left(target.now())

        scope.launch {
            target.enterBackground()
        }
    }
}
