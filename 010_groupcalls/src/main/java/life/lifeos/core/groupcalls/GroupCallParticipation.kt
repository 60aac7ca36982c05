/*
 * Drives one group call from device capture, through the api start or join request and the media
 * connection, to attach, reporting each stage to the observer. run is meant to be called once,
 * while leave, end, close and fail can arrive at any suspension point. The finished flag lets at
 * most one close or fail take effect, and every suspended step rechecks it so late results are
 * dropped. A Start entry holds a room intent that is settled at most once.
 */
package life.lifeos.core.groupcalls

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex

import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.GroupCallJoin
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/** One entry-to-media run. */
public class GroupCallParticipation internal constructor(
    internal val entry: GroupCallEntry,
    public val ports: ParticipationPorts,
    public val observer: ParticipationObserver,
) {
    public val logger: Logger get() = ports.environment.logger
    public val session: MediaRoomSession get() = ports.session

    /**
     * Set only after a join succeeds while the run is still live; leave and fail deliver a server
     * leave only when it is non-null.
     */
    public var callId: String? = null
        private set
    public var finished: Boolean = false
        private set
    internal var jobs = emptyList<Job>()
    internal val deviceLock = Mutex()
    /**
     * Stays true until releaseKey settles the Start intent, so settling happens at most once.
     */
    private var keyHeld = true

    /** Capture, enter and connect, then attach. */
    public suspend fun run() {
        if (finished) return
        val devices = capture() ?: return
        observer.devices(this, devices)
        if (entry.media == CallMedia.Video && !devices.cameraEnabled) {
            observer.notice(this, GroupCallNotice.CameraUnavailable)
        }
        val join = enter() ?: return
        if (!connect(join)) return
        // connect can finish after a concurrent close, so attaching would touch a torn-down
        // session.
        if (finished) return
        attach()
        if (!finished) observer.active(this)
    }

    /** Leave in-call: tear media down and deliver the leave, best-effort. */
    public fun leave(): Job? {
        if (finished) return null
        val existing = callId
        // No call exists yet, so the pending start intent is released here instead of by enter.
        if (existing == null) releaseKey()
        close(null)
        // Media is torn down first; the returned job lets callers await the server leave.
        return existing?.let { deliverLeave(it) }
    }

    /** Asks the api to end the call and closes on success. */
    public suspend fun end(): Boolean {
        val currentCallId = callId ?: return false
        // On api failure nothing closes; the run keeps going and the caller sees false.
        if (finished) return false
        try {
            ports.api.end(currentCallId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.warning("group_call_end_failed", mapOf("reason" to LogReason.of(e), "callId" to currentCallId))
            return false
        }
        close(null)
        return true
    }

    public fun close(closing: GroupCallClosing?) {
        if (finished) return
        finish()
        logger.info("group_call_closed", mapOf("reason" to (closing?.raw ?: "left")))
        observer.closed(this, closing)
    }

    public fun fail(failure: GroupCallFailure) {
        if (finished) return
        val capturedCallId = callId
        finish()
        logger.warning("group_call_failed", mapOf("reason" to failure.raw))
        observer.failed(this, failure)
        // The leave is delivered after the observer hears the failure, and only for a call that
        // had joined.
        capturedCallId?.let { deliverLeave(it) }
    }

    public fun deliverLeave(held: String): Job =
        ports.environment.deliver("leave", held) { ports.api.leave(held) }

    private fun finish() {
        finished = true
        // Cancelling and dropping the jobs means a second finish would find none to cancel.
        jobs.forEach { it.cancel() }
        jobs = emptyList()
        session.leave()
    }

    private suspend fun capture(): LocalDevices? = try {
        // Devices prepared after a close are discarded rather than reported.
        session.prepare(entry.media).takeIf { !finished }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // After finish the exception is likely a side effect of teardown, so it is neither logged
        // nor reported.
        if (!finished) {
            logger.warning("group_call_capture_failed", mapOf("reason" to LogReason.of(e)))
            fail(GroupCallRefusal.captureFailure(e))
        }
        null
    }

    private suspend fun enter(): GroupCallJoin? {
        val join = try {
            request()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            settleStart(e)
            logger.warning("group_call_join_failed", mapOf("reason" to LogReason.of(e)))
            fail(GroupCallRefusal.joinFailure(e))
            return null
        }
        settleStart(null)
        // The server already counts this participant, but callId is never stored, so the leave is
        // sent directly.
        if (finished) {
            deliverLeave(join.callId)
            return null
        }
        callId = join.callId
        logger.info("group_call_joined", mapOf("callId" to join.callId, "media" to entry.media.raw))
        observer.joined(this, join)
        return join
    }

    private suspend fun connect(join: GroupCallJoin): Boolean {
        val failure = try {
            // A timeout yields null, which maps to the ConnectFailure value; thrown errors are
            // kept for logging.
            if (withTimeoutOrNull(GroupCallCenter.connectTimeout) { session.connect(join.access) } == null) ConnectFailure else null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e
        }
        if (failure == null) return true
        if (!finished) {
            logger.warning("group_call_media_failed", mapOf("reason" to LogReason.of(failure), "callId" to join.callId))
        }
        // Called even when finished; fail then returns early, so only the log line is skipped.
        fail(GroupCallFailure.Connection)
        return false
    }

    private suspend fun request(): GroupCallJoin = when (val current = entry) {
        is GroupCallEntry.Start -> ports.api.start(current.roomId, current.callId, current.media)
        is GroupCallEntry.Join -> ports.api.join(current.callId)
    }

    private fun settleStart(failure: Throwable?) {
        // A success (null) or an error that wraps to ApiError.Failure releases the key; any other
        // error keeps it held.
        if (failure != null && ApiError.wrap(failure) !is ApiError.Failure) return
        releaseKey()
    }

    private fun releaseKey() {
        // Join entries hold no intent, so there is nothing to settle.
        val start = entry as? GroupCallEntry.Start ?: return
        if (!keyHeld) return
        keyHeld = false
        ports.shared.intents.settle(start.roomId, start.media)
    }

}
