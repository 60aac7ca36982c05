package life.lifeos.core.voicemode

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import life.lifeos.core.contracts.EndVoiceSessionRequestReason
import life.lifeos.core.contracts.StartVoiceSessionRequest
import life.lifeos.core.contracts.StartVoiceSessionResponse
import life.lifeos.core.contracts.VoiceModeTrigger
import life.lifeos.core.contracts.VoiceSessionEndReason
import life.lifeos.core.network.ApiError

internal suspend fun VoiceModeCenter.open(roomId: String, trigger: VoiceModeTrigger, mine: VoiceAttempt) {
    flushPendingEnds()
    if (mine !== attempt) return // overtaken while flushing pending ends
    val request = StartVoiceSessionRequest(clientRequestId = intentFor(roomId), trigger = trigger)
    mine.request = request

    val started =
        try {
            ports.api.start(roomId, request)
        } catch (failure: ApiError) {
            // A transport failure keeps the intent, so a retry for this room reuses the same client request id.
            if (failure !is ApiError.Transport) clearIntent(request.clientRequestId)
            logger.warning("voice_mode_start_refused", mapOf("code" to (failure.code ?: failure::class.java.simpleName)))
            // A newer attempt owns the view, so only the current attempt may show the refusal.
            if (mine === attempt) refuse(roomId = roomId, code = failure.code)
            return
        }
    // A successful start consumes the intent, so the next start for this room gets a fresh id.
    clearIntent(request.clientRequestId)
    join(roomId, started, mine)
}

// Forget the intent only while it still holds this request's id.
private fun VoiceModeCenter.clearIntent(clientRequestId: String) {
    if (intent?.clientRequestId == clientRequestId) intent = null
}

// Reuse the pending id for the same room, otherwise mint a fresh one, and record it as the current intent.
private fun VoiceModeCenter.intentFor(roomId: String): String =
    (intent?.takeIf { it.roomId == roomId }?.clientRequestId ?: UUID.randomUUID().toString().lowercase())
        .also { intent = VoiceStartIntent(roomId = roomId, clientRequestId = it) }

internal suspend fun VoiceModeCenter.join(roomId: String, started: StartVoiceSessionResponse, mine: VoiceAttempt) {
    val sessionId = started.session.id
    // A superseded attempt still ends the session on the server, with the reason that attempt was
    // ended with.
    if (mine !== attempt) return overtaken(sessionId = sessionId, mine = mine)
    // Mirror the server's sight state before the first paint.
    sees.started(started.session.sight)
    sightFollows()
    val opened = OpenedRoom(roomId, sessionId, ports.sessions())
    room = opened.session
    connecting = opened.session
    agents = VoiceAgents()
    listening =
        runtime.scope.launch { opened.session.signals.collect { receive(opened.session, sessionId, it) } }
    // serve navigation for the whole join, before the room goes live as well
    serveNavigation(opened.session)
    try {
        opened.session.connect(started.media, microphone = microphoneWanted())
    } catch (closed: VoiceMicrophoneClosed) {
        // The microphone closed before the connect finished: discard this room and join again.
        if (room !== opened.session || mine !== attempt) return overtaken(sessionId = sessionId, mine = mine)
        withContext(runtime.io) { opened.session.close() }
        if (room !== opened.session || mine !== attempt) return overtaken(sessionId = sessionId, mine = mine)
        // Cancel the old collector before joining again, because the new join launches its own.
        // Otherwise two collectors would receive the same signals.
        listening?.cancel()
        logger.info("voice_mode_preconnect_rejoining", mapOf("session" to sessionId))
        // The same start response is reused, so the rejoin keeps this session id and media.
        return join(roomId, started, mine)
    } catch (failure: CancellationException) {
        // end the session server-side even though the connect was cancelled
        withContext(NonCancellable) { drop(opened, mine.endAs) }
        throw failure
    } catch (failure: Exception) {
        connectFailed(opened, mine, failure)
        return
    } finally {
        // The identity check keeps a newer join's connecting value from being cleared.
        if (connecting === opened.session) connecting = null
    }

    if (mine === attempt) goLive(opened, started) else overtaken(sessionId = sessionId, mine = mine)
}

// Another attempt took over: end this session with the reason that attempt was ended with.
private suspend fun VoiceModeCenter.overtaken(sessionId: String, mine: VoiceAttempt) {
    logger.info("voice_mode_start_overtaken", mapOf("session" to sessionId, "by" to mine.endedBy, "reason" to mine.endAs.raw))
    deliverEnd(sessionId, mine.endAs)
}

private suspend fun VoiceModeCenter.connectFailed(opened: OpenedRoom, mine: VoiceAttempt, failure: Exception) {
    if (mine !== attempt) { // the attempt ended during `connect`; end the session with its reason
        logger.info("voice_mode_connect_abandoned", mapOf("session" to opened.sessionId, "reason" to failure::class.java.simpleName))
        return overtaken(sessionId = opened.sessionId, mine = mine)
    }
    // The end reason sent to the server and the refusal code shown to the view both derive from the same loss.
    val reason = loss(ice = true).reason
    val code = refusalCode(reason)
    logger.error("voice_mode_connect_failed", mapOf("session" to opened.sessionId, "code" to code, "reason" to failure::class.java.simpleName, "end" to reason.raw))
    drop(opened, endRequestReason(reason))
    // drop suspends, so the attempt is checked again before refusing.
    if (mine === attempt) refuse(roomId = opened.roomId, code = code)
}

// The refusal code the view reads for a connect that failed with the given end reason.
internal fun refusalCode(reason: VoiceSessionEndReason): String = when (reason) {
    VoiceSessionEndReason.ClientNetworkLost -> "voice_mode_client_network_lost"
    VoiceSessionEndReason.RelayUnavailable -> "voice_mode_relay_unavailable"
    else -> "voice_media_failed"
}

private suspend fun VoiceModeCenter.drop(
    opened: OpenedRoom,
    reason: EndVoiceSessionRequestReason,
) {
    // Tear down only while this room is still the current one.
    if (room === opened.session) teardown()
    deliverEnd(opened.sessionId, reason)
}

private suspend fun VoiceModeCenter.goLive(opened: OpenedRoom, started: StartVoiceSessionResponse) {
    // Snapshot the hold and the agent roster before switching to Live; a held room goes live already paused.
    val paused = holds.shown()
    media = started.media
    val view = agents.view()
    // carry the sight over from Starting, or build a default one
    val starting = mutable.value as? VoiceModeState.Starting
    val sight = starting?.sight ?: VoiceSight(ports.sightSupport(), sees = sees.value)
    mutable.value =
        VoiceModeState.Live(
            opened.roomId, opened.sessionId, runtime.clock.instant(),
            started.limits, view, paused = paused, muted = userMuted, resumable = holds.resumable,
            backgroundRefused = backgroundRefused, sight = sight,
        ).inRoom(view, owned = agents.owner() != null)
    logger.info("voice_mode_live", mapOf("session" to opened.sessionId))
    // report the current views, then follow any queued sight updates
    reportViews()
    sightQueued()
    // connect only applied microphoneWanted(), so a hold or mute is applied again here.
    if (paused != null || userMuted) applyMicrophone()
    // Tell the agent the room went live paused.
    paused?.let { call(VoiceModeRpc.pause(it)) }
}
