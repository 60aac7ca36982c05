package life.lifeos.core.realtime

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import life.lifeos.core.network.ApiClient
import life.lifeos.core.streams.Broadcast
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub

/**
 * Recurring probe of the server's realtime delivery health.
 *
 * Transport health measures only the socket. This polls the server's diagnosis separately, publishes
 * each change in [status], and invalidates all sync state when delivery recovers from delayed or unknown.
 */
class DeliveryMonitor(private val api: ApiClient, private val hub: SyncHub, private val sleeper: Sleeper) {
    val status: Broadcast<DeliveryStatus> = Broadcast(DeliveryStatus.Idle)

    private var loop: Job? = null

    companion object {
        /** Probe cadence. */
        val interval = 30.seconds
    }

    /** Probe the server health report now; publish a changed verdict and invalidate on recovery. */
    suspend fun check() {
        // The broadcast starts at Idle, so the fallback applies only if it holds no value.
        val previous = status.latest ?: DeliveryStatus.Idle
        val next = DeliveryProbe.check(api) ?: return // sign-in-required: no verdict, ignore
        // A repeated verdict publishes nothing and never invalidates.
        if (next == previous) return
        status.yield(next)
        // Only recovery invalidates: Idle to Healthy and Delayed to Unknown leave sync state
        // alone.
        if (previous == DeliveryStatus.Delayed || previous == DeliveryStatus.Unknown) {
            if (next == DeliveryStatus.Healthy) hub.invalidateAll()
        }
    }

    /**
     * Start the probe loop, replacing any running one. [alive] reports whether monitoring should
     * continue; [allowed] reports whether to probe now. Both are checked before every probe.
     */
    fun start(scope: CoroutineScope, alive: suspend () -> Boolean, allowed: suspend () -> Boolean) {
        // Only one loop probes at a time. The old one stops at its next suspension.
        loop?.cancel()
        loop = scope.launch {
            while (isActive) {
                if (!alive()) return@launch // paused, or superseded: nothing fires after stop
                if (allowed()) check()
                try {
                    sleeper.sleep(interval)
                } catch (e: CancellationException) {
                    return@launch // cancelled while waiting: stop quietly
                }
            }
        }
    }

    /** Stop the loop and reset [status] to idle. */
    fun stop() {
        loop?.cancel()
        loop = null
        // After stop, the next check compares against Idle, so a Healthy verdict then does not
        // invalidate.
        status.yield(DeliveryStatus.Idle)
    }
}
