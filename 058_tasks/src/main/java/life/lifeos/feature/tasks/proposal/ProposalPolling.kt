package life.lifeos.feature.tasks.proposal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import life.lifeos.core.sync.Sleeper
import life.lifeos.feature.tasks.rules.ProposalRules

/**
 * The background loop that re-polls a proposal until it arrives, one
 * [ProposalRules.pollInterval] at a time.
 */
class ProposalPolling(
    private val work: CoroutineScope,
    private val sleeper: Sleeper
) {
    private var job: Job? = null

    /**
     * Starts polling.
     *
     * One loop at a time: a second call while one is already running is
     * ignored, so a caller that starts polling eagerly cannot stack loops.
     *
     * @param isPending Whether polling should continue, read once per tick.
     * @param tick What to do when polling has not yet found the proposal.
     */
    fun begin(isPending: () -> Boolean, tick: suspend () -> Unit) {
        if (job != null) return

        // Started lazily so the handle is in job before the body runs; an eager start on an
        // immediate dispatcher could end the loop before this assignment, leaving a finished
        // handle that makes every later begin return early.
        val next =
            work.launch(start = CoroutineStart.LAZY) {
                try {
                    while (true) {
                        // Sleeps before the first check, so the first tick comes one full interval
                        // after begin.
                        sleeper.sleep(ProposalRules.pollInterval)
                        if (!isPending()) break
                        tick()
                    }
                } finally {
                    /*
                     * Only clear the slot if it still holds this loop. [halt]
                     * empties it synchronously and a fresh [begin] can then
                     * fill it before this `finally` runs, so an unconditional
                     * clear would wipe the *new* loop's handle.
                     */
                    if (job === coroutineContext[Job]) job = null
                }
            }
        job = next
        next.start()
    }

    /** Stops polling. Safe to call when nothing is running, and resting again afterwards means a later [begin] starts fresh. */
    fun halt() {
        // The cancelled loop's finally then finds a different slot value and leaves it alone.
        job?.cancel()
        job = null
    }
}
