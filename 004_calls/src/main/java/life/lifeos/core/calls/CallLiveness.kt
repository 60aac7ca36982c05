/*
 * Runs coroutine timers in the given scope that decide when a call has failed, when the initiator
 * restarts ICE and when to fall back to relay, reporting each outcome through Actions. answered
 * and lost arm the timers, restored cancels them and resets the outage state, and stop cancels
 * them and makes answered and lost do nothing afterwards.
 */
package life.lifeos.core.calls

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Owns the timers that measure whether a call remains alive: connect and recovery
// timeouts, ICE restarts and the fallback to relay.
class CallLiveness(
    private val scope: CoroutineScope,
    private val initiator: Boolean,
    private val actions: Actions,
) {
    interface Actions {
        fun timedOut(logType: String)

        suspend fun restartIce(attempt: Int)

        fun relay(trigger: RelayTrigger)
    }

    private var connect: Job? = null
    private var recovery: Job? = null
    private var restart: Job? = null
    private var relay: Job? = null
    private var restarts = 0
    private var everConnected = false
    private var stopped = false

    fun answered() {
        if (stopped) return
        connect?.cancel()
        connect = after(connectTimeout) { actions.timedOut("call_connect_timeout") }
        relay?.cancel()
        relay = after(RelayTimings.afterAnswer) { relayNow(RelayTrigger.NotConnected) }
    }

    fun restored() {
        clearTimers()
        restarts = 0
        everConnected = true
    }

    fun lost(failed: Boolean) {
        if (stopped) return
        // Armed only once per outage, so repeated losses don't move the deadline: it fires 20
        // seconds after the first loss unless restored runs first.
        if (recovery == null) {
            recovery = after(recoveryTimeout) { actions.timedOut("call_recovery_timeout") }
        }
        relayAfterLoss(failed)
        // Only the initiator restarts ICE, at most restartsPerOutage times until restored resets
        // the count; a third loss still arms the timers above.
        if (!initiator || restarts >= restartsPerOutage) return
        // A failure replaces a pending delayed restart with an immediate one, while a plain loss
        // keeps an existing pending restart rather than resetting its delay.
        if (failed) {
            restart?.cancel()
        } else if (restart != null) {
            return
        }
        restart =
            after(if (failed) Duration.ZERO else restartDelay) {
                // Cleared first so that a loss reported during restartIce can schedule the next
                // attempt.
                restart = null
                restarts += 1
                actions.restartIce(restarts)
            }
    }

    fun stop() {
        stopped = true
        clearTimers()
    }

    private fun relayAfterLoss(failed: Boolean) {
        if (!everConnected && failed) {
            relayNow(RelayTrigger.FailedBeforeConnect)
            return
        }
        if (relay == null) {
            relay = after(RelayTimings.afterDrop) { relayNow(RelayTrigger.NotRestored) }
        }
    }

    private fun relayNow(trigger: RelayTrigger) {
        val pending = relay
        // Cleared before calling out so that a later loss can arm a fresh relay timer.
        relay = null
        if (!stopped) actions.relay(trigger)
        pending?.cancel()
    }

    private fun clearTimers() {
        connect?.cancel()
        recovery?.cancel()
        restart?.cancel()
        relay?.cancel()
        connect = null
        recovery = null
        restart = null
        relay = null
    }

    private fun after(wait: Duration, action: suspend () -> Unit) =
        scope.launch {
            if (wait > Duration.ZERO) delay(wait)
            action()
        }

    companion object {
        val connectTimeout = 30.seconds
        val recoveryTimeout = 20.seconds
        val restartDelay = 3.seconds
        const val restartsPerOutage = 2
    }
}
