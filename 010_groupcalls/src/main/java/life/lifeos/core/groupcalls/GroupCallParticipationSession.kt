/*
 * Runs the background side of a group call participation. attach starts collectors that pass room
 * state, device state and media events to the observer, and it starts a repeating keepalive loop
 * and a one-time duration cap. Media endings and keepalive errors go through GroupCallRefusal,
 * which turns them into either a connection failure or a closing. Device changes run one at a time
 * under deviceLock and return true on success.
 */
package life.lifeos.core.groupcalls

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal fun GroupCallParticipation.attach() {
    val scope = ports.environment.runtime.scope
    // Collectors start undispatched, so each begins collecting before attach continues. If the
    // participation finished during that time, they are cancelled and no timers start.
    val collectors = listOf(
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            session.room.collect { observer.room(this@attach, it) }
        },
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            session.devices.collect { observer.devices(this@attach, it) }
        },
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            session.events.collect { handle(it) }
        },
    )
    if (finished) {
        collectors.forEach { it.cancel() }
        return
    }
    // beat and capDuration use the default start, so their delays begin only once they are
    // dispatched.
    jobs = collectors + scope.launch { beat() } +
        scope.launch { capDuration() }
}

private fun GroupCallParticipation.handle(event: MediaRoomEvent) {
    if (finished) return
    when (event) {
        is MediaRoomEvent.Notice -> observer.notice(this, event.notice)
        is MediaRoomEvent.Ended -> mediaEnded(event.end)
    }
}

private fun GroupCallParticipation.mediaEnded(end: MediaRoomEnd) {
    val reason = end.name.lowercase()
    logger.info("group_call_media_ended", mapOf("reason" to reason))
    when (val outcome = GroupCallRefusal.mediaOutcome(end)) {
        GroupCallRefusal.MediaOutcome.Lost -> fail(GroupCallFailure.Connection)
        is GroupCallRefusal.MediaOutcome.Closing -> close(outcome.closing)
    }
}

private suspend fun GroupCallParticipation.beat() {
    while (true) {
        delay(GroupCallCenter.keepaliveInterval)
        keepalive()
    }
}

private suspend fun GroupCallParticipation.keepalive() {
    // Without a callId nothing is sent, and the loop tries again after the next interval.
    val held = callId ?: return
    if (finished) return
    try {
        ports.api.keepalive(held)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // The participation may have finished while the request was in flight, and then the error
        // is ignored.
        if (finished) return
        logger.warning(
            "group_call_keepalive_failed",
            mapOf("reason" to LogReason.of(error), "callId" to held),
        )
        // Only errors that keepaliveClosing maps to a closing end the call; any others are logged
        // and the loop goes on.
        GroupCallRefusal.keepaliveClosing(error)?.let { close(it) }
    }
}

private suspend fun GroupCallParticipation.capDuration() {
    delay(GroupCallCenter.maxDuration)
    val held = callId
    logger.warning("group_call_duration_cap", mapOf("callId" to (held ?: "")))
    close(GroupCallClosing.Ended)
    // The leave is delivered only when a call id was held when the cap fired.
    if (held != null) deliverLeave(held)
}

suspend fun GroupCallParticipation.setMicrophone(enabled: Boolean): Boolean =
    perform("microphone") { it.setMicrophone(enabled) }

suspend fun GroupCallParticipation.setCamera(enabled: Boolean): Boolean = perform("camera") {
    it.setCamera(enabled)
}

suspend fun GroupCallParticipation.switchCamera(): Boolean =
    perform("switch_camera") { it.switchCamera() }

private suspend fun GroupCallParticipation.perform(
    kind: String,
    operation: suspend (MediaRoomSession) -> Unit,
): Boolean = deviceLock.withLock {
    // Holding deviceLock means toggles and camera switches never overlap, and once the
    // participation has finished they return false without touching the session.
    if (finished) return@withLock false
    try {
        operation(session)
        true
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        logger.warning(
            "group_call_device_failed",
            mapOf("kind" to kind, "reason" to LogReason.of(error)),
        )
        false
    }
}
