/*
 * Brings a prepared media engine into service for a call on the direct media path, then reacts to
 * what that engine reports. prepareEngine checks that the call is still wanted both before and
 * after the suspending prepare. Only then does it wire up controls, an event collector, an ICE
 * sending queue and a liveness monitor through the shared `work` state. Engine events pass through
 * handle, which drops events for a call that no longer matches and updates the active call's
 * phase, camera, notice and route. Keepalive and ringing coroutines run on runtime.scope, and each
 * cancels the earlier job it replaces.
 */
package life.lifeos.core.calls

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.CallIce
import life.lifeos.core.contracts.CallSignalEnd
import life.lifeos.core.contracts.CallSignalIce

internal suspend fun CallCenter.prepareEngine(
    attempt: CallAttempt,
    ice: CallIce,
    video: Boolean,
): Boolean {
    val callId = attempt.callId
    if (!engineWanted(callId)) return false
    reportIce(ice, callId)
    // work.preparing points at the engine only while prepare runs; the finally clears it even when
    // prepare throws or is cancelled.
    work.preparing = attempt.engine
    try {
        attempt.engine.prepare(ice, video)
    } finally {
        work.preparing = null
    }
    // Checked again because prepare suspends and the call may have ended or changed path
    // meanwhile; returning false here leaves handedOver unset.
    if (!engineWanted(callId)) return false
    attempt.handedOver = true
    work.engine = attempt.engine
    syncControls(attempt.engine, wantCamera = video)
    watchEvents(callId, attempt.engine)
    startIceSender(callId)
    work.liveness =
        CallLiveness(runtime.scope, active?.incoming == false, livenessActions(callId))
    return true
}

// The engine is only kept while the same call is still active on the direct media path.
private fun CallCenter.engineWanted(callId: String): Boolean {
    if (matches(callId) && active?.mediaPath == CallMediaPath.Direct) return true
    logger.info("call_engine_discarded", mapOf("callId" to callId))
    return false
}

internal suspend fun CallCenter.invited(callId: String) {
    update { current ->
        if (current.phase == ActiveCall.Phase.Inviting) {
            current.copy(phase = ActiveCall.Phase.Ringing)
        } else {
            current
        }
    }
    // When an offer is still owed, the invite acknowledgement sends it and marks liveness
    // answered; otherwise only a call that has just reached Ringing gets a timeout watcher.
    if (work.offerOwed) {
        work.liveness?.answered()
        sendOffer(callId)
    } else if (active?.phase == ActiveCall.Phase.Ringing) {
        watchRinging(callId, CallCenter.ringingTimeout)
    }
}

internal suspend fun CallCenter.answered(callId: String) {
    startKeepalive()
    work.liveness?.answered()
    work.pendingOffer?.let { answer(it, callId) }
}

internal fun CallCenter.startKeepalive() {
    work.keepalive?.cancel()
    val call = active ?: return
    val callId = call.callId ?: return
    work.keepalive = runtime.scope.launch {
        while (isActive) {
            try {
                api.keepalive(callId)
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Exception) {
                // Only a failure classed as RemoteEnded finishes the call and stops the loop; any
                // other failure is logged and retried after keepaliveInterval.
                if (end(failure) == CallEnd.RemoteEnded) {
                    finish(CallEnd.RemoteEnded)
                    return@launch
                }
                logger.warning(
                    "call_keepalive_failed",
                    mapOf("callId" to callId, "reason" to describe(failure)),
                )
            }
            delay(CallCenter.keepaliveInterval)
        }
    }
}

internal fun CallCenter.watchRinging(callId: String, wait: Duration) {
    work.ringing?.cancel()
    work.ringing = runtime.scope.launch {
        delay(wait)
        val current = active ?: return@launch
        // If the call was answered during the wait, the phase is no longer Ringing and the timer
        // does nothing.
        if (!matches(callId) || current.phase != ActiveCall.Phase.Ringing) return@launch
        logger.warning(
            "call_ringing_timeout",
            mapOf("callId" to callId, "incoming" to current.incoming.toString()),
        )
        finish(CallEnd.RemoteEnded)
        // Only an outgoing call sends an end signal to the other side on timeout.
        if (!current.incoming) deliver(CallSignalEnd(callId), callId)
    }
}

private fun CallCenter.watchEvents(callId: String, engine: CallMediaEngine) {
    work.events = runtime.scope.launch {
        engine.events.collect { event ->
            try {
                handle(callId, event)
            } catch (failure: Exception) {
                // A failing event is logged and skipped, so the collector keeps running for later
                // events.
                logger.error("call_event_failed", failure, mapOf("event" to event::class.java.simpleName))
            }
        }
    }
}

private fun CallCenter.startIceSender(callId: String) {
    // The unlimited capacity means trySend in handle never fails for lack of room, and candidates
    // go out one at a time in arrival order.
    val queue = Channel<CallSignalIce>(Channel.UNLIMITED)
    work.iceQueue = queue
    work.iceSender = runtime.scope.launch {
        for (signal in queue) sendIgnoringFailure(signal, callId)
    }
}

private fun CallCenter.handle(callId: String, event: CallMediaEvent) {
    if (!matches(callId)) return
    when (event) {
        is CallMediaEvent.LocalCandidate ->
            work.iceQueue?.trySend(CallSignalIce(callId, event.candidate))
        is CallMediaEvent.Connection -> connectionChanged(event.state)
        is CallMediaEvent.RemoteState -> update { it.copy(remote = event.state) }
        is CallMediaEvent.Notice -> applyNotice(event.notice)
        is CallMediaEvent.Route -> update { it.copy(route = event.route) }
    }
}

private fun CallCenter.connectionChanged(state: CallConnection) {
    when (state) {
        CallConnection.Connecting -> Unit
        CallConnection.Connected -> {
            work.liveness?.restored()
            markConnected()
        }
        CallConnection.Interrupted -> connectionLost(hard = false)
        CallConnection.Failed -> connectionLost(hard = true)
    }
}

internal fun CallCenter.markConnected() {
    val current = active ?: return
    // A call that is already Active is left as it is.
    if (current.phase is ActiveCall.Phase.Active) return
    // An existing connectedAt is kept, so a reconnect after an interruption keeps the original
    // start time.
    val connectedAt = current.connectedAt ?: Instant.now(runtime.clock)
    active = current.copy(phase = ActiveCall.Phase.Active(connectedAt), connectedAt = connectedAt)
}

private fun CallCenter.connectionLost(hard: Boolean) {
    update { current ->
        if (current.phase is ActiveCall.Phase.Active) {
            current.copy(phase = ActiveCall.Phase.Interrupted)
        } else {
            current
        }
    }
    logger.warning("call_media_interrupted", mapOf("failed" to hard.toString()))
    work.liveness?.lost(hard)
}

internal fun CallCenter.applyNotice(notice: CallNotice) {
    val cameraLost =
        notice == CallNotice.CameraUnavailable ||
            notice == CallNotice.CameraLost ||
            notice == CallNotice.CameraFailed
    logger.warning("call_media_notice", mapOf("notice" to notice.name))
    // Any of the three camera-loss notices turns the camera off, and nothing here turns it back
    // on; every notice is stored.
    update { it.copy(camera = it.camera && !cameraLost, notice = notice) }
}

private fun CallCenter.syncControls(engine: CallMediaEngine, wantCamera: Boolean) {
    val current = active ?: return
    if (!current.microphone) engine.setMicrophone(false)
    // Example: the camera is on in state but video is false, so setCamera(true) is called; if the
    // engine returns false, the state shows the camera off with CameraUnavailable.
    if (current.camera != wantCamera) {
        val allowed = engine.setCamera(current.camera)
        if (allowed != current.camera) {
            update { it.copy(camera = allowed, notice = CallNotice.CameraUnavailable) }
        }
    }
}

// Logs how many STUN and TURN servers were offered and records whether a relay is available.
private fun CallCenter.reportIce(ice: CallIce, callId: String) {
    val urls = ice.iceServers.flatMap { it.urls }
    val stun = urls.count { it.startsWith("stun:") }
    // Both the turn: and turns: schemes count as TURN.
    val turn = urls.count { it.startsWith("turn:") || it.startsWith("turns:") }
    work.relayOffered = turn > 0
    val fields = mapOf(
        "callId" to callId,
        "stun" to stun.toString(),
        "turn" to turn.toString(),
        "relayOnly" to (ice.relayOnly == true).toString(),
    )
    if (turn == 0) {
        logger.warning("call_relay_missing", fields)
    } else {
        logger.info("call_ice_config", fields)
    }
}

private fun CallCenter.livenessActions(callId: String) = object : CallLiveness.Actions {
    override fun timedOut(logType: String) = giveUp(callId, logType)

    override suspend fun restartIce(attempt: Int) {
        restartIceOffer(callId, attempt)
    }

    override fun relay(trigger: RelayTrigger) {
        requestRelay(callId, trigger)
    }
}

private fun CallCenter.giveUp(callId: String, logType: String) {
    if (!matches(callId)) return
    logger.warning(logType, mapOf("callId" to callId))
    val viaRelay = work.relayOffered
    // The failure reason is "connection" when a TURN server was offered and "no_relay" when none
    // was.
    finish(CallEnd.Failed(if (viaRelay) "connection" else "no_relay"))
    deliver(CallSignalEnd(callId), callId)
}
