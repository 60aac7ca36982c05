package life.lifeos.core.realtime

import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.TaskSleeper

/**
 * Periodically announces this device as visible through [PresenceApi].
 *
 * Pings are best-effort: a failed beat is logged and the loop carries on.
 * [start] is idempotent; [stop] cancels the loop and can announce the device hidden.
 */
class PresencePulse(
    private val api: PresenceApi,
    private val deviceId: String,
    private val sleeper: Sleeper = TaskSleeper(),
    private val logger: Logger,
) {
    private val lock = Mutex()
    private var loop: Job? = null
    private val mutableBeating = MutableStateFlow(false)

    /** Whether the loop is running. */
    val beating: StateFlow<Boolean> = mutableBeating.asStateFlow()

    suspend fun isBeating(): Boolean = lock.withLock { loop != null }

    /** Begin (or keep) pinging. Idempotent. */
    suspend fun start() {
        // Detached from the caller's job so the loop outlives the calling coroutine;
        // only stop() ends it.
        val scope = CoroutineScope(currentCoroutineContext().minusKey(Job))
        lock.withLock {
            if (loop != null) return
            loop = scope.launch { beat() }
            mutableBeating.value = true
        }
    }

    /**
     * Cancel the loop and wait for it to finish, then, when [announcingHidden] is set,
     * send one explicit `visible=false`. Idempotent.
     */
    suspend fun stop(announcingHidden: Boolean) {
        val job =
            lock.withLock {
                val current = loop
                // Cleared under the lock so only one concurrent stop() receives the job; the
                // others return early.
                loop = null
                mutableBeating.value = false
                current
            } ?: return
        // Waiting for the loop to end first keeps a late visible=true beat from landing after the
        // visible=false one.
        job.cancelAndJoin()
        if (!announcingHidden) return
        send(false)
    }

    private suspend fun beat() {
        // The first beat goes out immediately, then one every interval (20 seconds).
        while (currentCoroutineContext().isActive) {
            send(true)
            try {
                sleeper.sleep(interval)
            } catch (cancel: CancellationException) {
                return
            }
        }
    }

    private suspend fun send(visible: Boolean) {
        // Log why a beat failed, not only that it did.
        try {
            api.beat(deviceId, visible)
        } catch (cancel: CancellationException) {
            // Rethrown so a cancelled beat is not logged as a failure and the loop can stop.
            throw cancel
        } catch (error: Exception) {
            // Other failures are swallowed, so one failed beat never ends the loop.
            logger.info(
                "presence_beat_failed",
                mapOf("visible" to visible.toString(), "reason" to ApiError.wrap(error).logReason),
            )
        }
    }

    companion object {
        /** Time between beats. */
        val interval: Duration = 20.seconds
    }
}
