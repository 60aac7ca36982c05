/*
 * Moves a direct call onto a server relay. requestRelay asks the server once per call and, on a
 * grant, calls moveToRelay. That tears down the direct engine and then starts the relay session
 * with a budget timer and a join job. A failed join or an expired budget ends the call through
 * failRelay. Each coroutine captures the current work object and stops if work has since been
 * replaced.
 */
@file:JvmName("CallRelayKt")

package life.lifeos.core.calls

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import life.lifeos.core.contracts.CallSignalEnd
import life.lifeos.core.contracts.MediaServerAccess

/**
 * Whether moving this call to the relay path is worth starting: direct, and
 * connecting, active or interrupted.
 */
val ActiveCall.canMoveToRelay: Boolean
    get() = mediaPath == CallMediaPath.Direct &&
        (phase == ActiveCall.Phase.Connecting ||
            phase is ActiveCall.Phase.Active ||
            phase == ActiveCall.Phase.Interrupted)

/**
 * Asks the server for the call's relay, once per call: the liveness timers ask when the direct
 * path does not connect or does not come back, and the peer asks with a relay signal. A granted
 * relay moves the call onto it; a refused one leaves the call on the direct path.
 */
internal fun CallCenter.requestRelay(callId: String, trigger: RelayTrigger) {
    // The Idle check makes the ask happen once, because any later trigger finds Asked, Moving or
    // Declined and returns.
    if (!matches(callId) || work.relay != RelayPhase.Idle) return
    if (active?.canMoveToRelay != true) return
    val makeRelay = ports.makeRelay
    // Without a relay factory the phase becomes Declined, so no later trigger asks again.
    if (makeRelay == null) {
        work.relay = RelayPhase.Declined
        logger.info("call_relay_unsupported", mapOf("callId" to callId, "trigger" to trigger.raw))
        return
    }
    // Set before launching, so a second trigger that arrives while the request is in flight is
    // ignored.
    work.relay = RelayPhase.Asked
    logger.info("call_relay_requested", mapOf("callId" to callId, "trigger" to trigger.raw))
    // Captures this call's work object, so the coroutine can later tell whether the call was
    // replaced.
    val asking = work
    work.relayAsk = runtime.scope.launch {
        val access = try {
            api.relay(callId).relay
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            // A failed ask may be repeated by a later trigger.
            if (matches(callId)) asking.relay = RelayPhase.Idle
            logger.warning("call_relay_unavailable", mapOf("callId" to callId, "reason" to describe(failure)))
            return@launch
        }
        // An answer for a call that has ended or been replaced is dropped.
        if (!matches(callId) || work !== asking) return@launch
        // A null relay from the server is a refusal and is final, unlike a thrown failure, which
        // resets to Idle.
        if (access == null) {
            asking.relay = RelayPhase.Declined
            logger.info("call_relay_declined", mapOf("callId" to callId))
            return@launch
        }
        moveToRelay(callId, access, makeRelay)
    }
}

/**
 * Leaves the direct path for good: the direct engine is closed and given [RelayTimings.directRelease]
 * to free the devices, then the relay session joins. The peer must be reachable on it within
 * [RelayTimings.budget], or the relay fails.
 */
private suspend fun CallCenter.moveToRelay(
    callId: String,
    access: MediaServerAccess,
    makeRelay: () -> RelayMediaSession,
) {
    // Re-checks the call, because its phase may have changed while the server was being asked.
    val current = active?.takeIf { it.canMoveToRelay && matches(callId) } ?: return
    val moving = work
    moving.relay = RelayPhase.Moving
    // Setting the path to Relay first makes canMoveToRelay false for this call.
    update { it.copy(mediaPath = CallMediaPath.Relay) }
    logger.info("call_relay_moving", mapOf("callId" to callId))
    moving.liveness?.stop()
    moving.events?.cancel()
    moving.iceSender?.cancel()
    moving.iceQueue?.close()
    // The field is cleared before closing so the closing engine is no longer reachable through
    // work. The wait for release is capped, and a timeout simply moves on.
    moving.engine?.let { engine ->
        moving.engine = null
        closeQuietly(engine)
        withTimeoutOrNull(RelayTimings.directRelease) { engine.released() }
    }
    // The suspension above may have let the call end or be replaced, and in that case no relay
    // session is made.
    if (!matches(callId) || work !== moving) return
    val session = makeRelay()
    moving.relaySession = session
    moving.relayEvents = runtime.scope.launch {
        session.events.collect { handleRelay(callId, it) }
    }
    // If this job is not cancelled before RelayTimings.budget elapses, the call fails with reason
    // "budget".
    moving.relayBudget = runtime.scope.launch {
        delay(RelayTimings.budget)
        failRelay(callId, "budget")
    }
    // Microphone and camera come from the live call where it still exists, falling back to the
    // snapshot taken at the start.
    val devices = RelayDevices(
        media = current.media,
        microphone = active?.microphone ?: current.microphone,
        camera = active?.camera ?: current.camera,
        speaker = moving.speakerChoice,
    )
    moving.relayJoin = runtime.scope.launch {
        try {
            session.connect(access, devices)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            logger.warning("call_relay_connect_failed", mapOf("callId" to callId, "reason" to describe(failure)))
            failRelay(callId, "connect")
        }
    }
}

/**
 * The relay could not carry the call. The direct path is gone by then, so the call fails as a
 * connection failure and the peer is told.
 */
internal fun CallCenter.failRelay(callId: String, reason: String) {
    // A late budget timer or join failure from a call that no longer matches does nothing.
    if (!matches(callId)) return
    logger.warning("call_relay_failed", mapOf("callId" to callId, "reason" to reason))
    finish(CallEnd.Failed("connection"))
    deliver(CallSignalEnd(callId), callId)
}
