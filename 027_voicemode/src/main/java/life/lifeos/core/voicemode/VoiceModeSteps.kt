package life.lifeos.core.voicemode

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.EndVoiceSessionRequestReason
import life.lifeos.core.contracts.VoiceSession
import life.lifeos.core.contracts.VoiceSessionEndReason
import life.lifeos.core.network.ApiError

// Steps of the call lifecycle: room signals, the ways a call ends, and
// delivery of the end reason.

private const val LOST = "connection_lost"

/** Handles a signal from the room that was opened for this session. */
internal fun VoiceModeCenter.receive(
    opened: AgentVoiceSession,
    sessionId: String,
    signal: VoiceRoomSignal,
) {
    if (room !== opened) return // ignore signals from a room that is no longer current

    when (signal) {
        is VoiceRoomSignal.Agent ->
            agentChanged { agents.joined(signal.identity, signal.attributes) }

        is VoiceRoomSignal.AgentLeft -> agentChanged { agents.left(signal.identity) }

        is VoiceRoomSignal.Transcript ->
            update { current -> current.heard(signal.segment) }

        VoiceRoomSignal.Reconnecting -> reconnecting(opened, sessionId)

        VoiceRoomSignal.Reconnected -> {
            stalled?.cancel()
            offlineSeen = !networkUp
            // The room is back: clear the reconnecting flag.
            update { it.copy(reconnecting = false) }
        }

        is VoiceRoomSignal.Disconnected ->
            runtime.scope.launch {
                // The room may have been replaced between the signal and this coroutine starting,
                // so the identity check is repeated here.
                if (room !== opened) return@launch
                disconnected(sessionId, signal.reason)
            }

        is VoiceRoomSignal.SystemInterruption ->
            runtime.scope.launch {
                // Repeated for the same reason as the disconnect check: the room may have changed
                // before this runs.
                if (room !== opened) return@launch
                interrupted(signal)
            }

        VoiceRoomSignal.ScreenStopped -> sightSignal(opened)

        VoiceRoomSignal.GlassesEnded -> glassesEnded(opened)
    }
}

// Applies an agent change to the live state and hands the call's reports
// over when the owner changes.
private fun VoiceModeCenter.agentChanged(
    change: () -> VoiceAgentView,
) {
    val before = agents.owner()
    // Taken before the update so roomFollowed gets the room id from before this change.
    val source = mutable.value.roomId
    val previous = (mutable.value as? VoiceModeState.Live)?.agent
    val agent = change()
    val owned = agents.owner() != null

    // Only the first sign of unreadable cards or picks is logged.
    if (agent.cardsUnreadable && previous?.cardsUnreadable != true) {
        logger.warning("voice_mode_call_cards_unreadable")
    }
    if (agent.pickUnreadable && previous?.pickUnreadable != true) {
        logger.warning("voice_mode_pick_unreadable")
    }

    update { current -> current.withAgent(agent).inRoom(agent, owned) }

    roomFollowed(source)
    if (sees.heard(agent, owned)) {
        logger.info(
            "voice_mode_vision_kept",
            mapOf("vision" to "0"),
        )
    }
    sightFollows()

    val now = agents.owner()
    // Reports move only when an owner exists afterwards and differs from the one before; losing
    // the owner hands nothing over.
    if (now != null && now != before) {
        ownerChanged()
        reportToNewOwner()
        // The glasses' reports belong with the new owner too.
        reportGlassesToNewOwner()
    }
}

/** The room closed from the remote side; ends the call locally and asks the server why. */
internal suspend fun VoiceModeCenter.remoteEnded(
    sessionId: String,
    reason: String,
) {
    // Only a Live call is concluded here; any other state ignores the remote close.
    val current = mutable.value as? VoiceModeState.Live ?: return
    logger.info("voice_mode_room_closed", mapOf("session" to sessionId, "reason" to reason))

    val loss = loss()
    // A fresh attempt marks this end. If the attempt differs after the suspending server call,
    // another call has started and this one must not touch its state.
    val mine = VoiceAttempt().also { attempt = it }
    teardown()

    // Ask the server how the session ended.
    val known = try {
        ports.api.session(sessionId)
    } catch (failure: ApiError) {
        logger.warning(
            "voice_mode_end_unknown",
            mapOf("code" to (failure.code ?: failure.javaClass.simpleName)),
        )
        null
    }

    // Another attempt took over; still report the end if the server has no reason for it.
    if (mine != attempt) {
        if (known?.endReason == null) deliverEnd(current.sessionId, endRequestReason(loss.reason))
        return
    }
    concludeLost(current, known, loss)
}

/** Shows how a lost call ended, preferring the server's reason and duration. */
internal suspend fun VoiceModeCenter.concludeLost(
    current: VoiceModeState.Live,
    known: VoiceSession?,
    loss: VoiceLoss,
) {
    val freeReason = known?.endReason
    // The server's duration is used only when it also gave an end reason. Otherwise the local
    // elapsed time is used, including when the lookup failed.
    val duration = known?.let {
        if (freeReason != null) it.durationSec.toLong() else elapsed(current)
    } ?: elapsed(current)
    mutable.value = VoiceModeState.Ended(
        roomId = current.roomId,
        reason = freeReason ?: loss.reason,
        seconds = duration,
        lost = freeReason == null,
    )
    // The server already knows why it ended, so no end request is sent and the local end is not
    // logged.
    if (freeReason != null) return
    logger.info(
        "voice_mode_ended",
        mapOf(
            "reason" to loss.reason.raw,
            "by" to LOST,
            "seconds" to duration.toString(),
        ),
    )
    deliverEnd(current.sessionId, endRequestReason(loss.reason))
}

/** Ends the call after a media failure. */
internal suspend fun VoiceModeCenter.mediaFailed(
    sessionId: String,
    cause: String,
) {
    val loss = loss(ice = true)
    logger.warning(
        "voice_mode_media_failed",
        mapOf("session" to sessionId, "cause" to cause, "reason" to loss.reason.raw),
    )
    finish(loss.reason, lost = true)
}

/** Ends the call and shows the outcome. A no-op if there is no active call. */
internal suspend fun VoiceModeCenter.finish(
    reason: VoiceSessionEndReason,
    by: VoiceEndTrigger? = null,
    lost: Boolean = false,
) {
    // NonCancellable lets teardown, the state change and the end delivery finish even when the
    // calling coroutine is cancelled mid-way.
    withContext(NonCancellable) {
        val current = mutable.value
        // No room or an inactive call makes this a no-op.
        val roomId = current.roomId ?: return@withContext
        if (!current.isActive) return@withContext
        val trigger = by?.raw ?: reason.raw
        // Record on the outgoing attempt how it ended.
        attempt.endAs = endRequestReason(reason)
        attempt.endedBy = trigger
        // Any attempt that replaces this one while teardown suspends makes the check below skip
        // writing Ended, so a newer call keeps its state.
        val mine = VoiceAttempt().also { attempt = it }
        intent = null

        val live = current as? VoiceModeState.Live
        teardown()

        // Without a Live state, such as a call still connecting, the duration is 0 and no end
        // request is sent.
        val duration = live?.let { elapsed(it) } ?: 0L
        if (mine == attempt) {
            mutable.value = VoiceModeState.Ended(
                roomId = roomId, reason = reason, seconds = duration,
                lost = lost,
            )
        }
        live?.let { deliverEnd(it.sessionId, endRequestReason(reason)) }
        logger.info(
            "voice_mode_ended",
            mapOf(
                "reason" to reason.raw,
                "by" to trigger,
                "seconds" to duration.toString(),
                "live" to (live != null).toString(),
            ),
        )
    }
}

/**
 * Releases everything owned by the current call and closes its room on the
 * IO dispatcher.
 */
internal suspend fun VoiceModeCenter.teardown() {
    stopNavigation()
    stopGlassesReports()
    stalled?.cancel()
    stalled = null
    listening?.cancel()
    listening = null
    media = null
    recovering = null
    connecting = null
    stopGlassesCamera()
    val opened = room ?: return
    // Clearing room before closing makes any later signal from the closed room fail the identity
    // check in receive.
    room = null
    withContext(runtime.io) { opened.close() }
}

/** Maps a local end reason to the reason sent with the end request. */
internal fun endRequestReason(reason: VoiceSessionEndReason): EndVoiceSessionRequestReason = when (reason) {
    VoiceSessionEndReason.Interrupted -> EndVoiceSessionRequestReason.Interrupted
    VoiceSessionEndReason.SignedOut -> EndVoiceSessionRequestReason.SignedOut
    VoiceSessionEndReason.MediaFailed -> EndVoiceSessionRequestReason.MediaFailed
    VoiceSessionEndReason.ClientNetworkLost -> EndVoiceSessionRequestReason.ClientNetworkLost
    VoiceSessionEndReason.RelayUnavailable -> EndVoiceSessionRequestReason.RelayUnavailable
    else -> EndVoiceSessionRequestReason.UserEnded
}

/** Records the end as pending, then delivers it; it stays pending unless delivered or refused for good. */
internal suspend fun VoiceModeCenter.deliverEnd(
    sessionId: String,
    reason: EndVoiceSessionRequestReason,
) {
    // The end is stored before the request, so an interrupted or failed delivery can be retried by
    // flushPendingEnds.
    val pending = ports.pending.add(sessionId, reason)
    try {
        ports.api.end(sessionId, pending)
        ports.pending.remove(sessionId)
    } catch (offline: ApiError.Transport) {
        logger.warning(
            "voice_mode_end_deferred",
            mapOf("session" to sessionId, "reason" to offline.reason.rawValue),
        )
    } catch (failure: ApiError) {
        logger.warning(
            "voice_mode_end_failed",
            mapOf("session" to sessionId, "code" to (failure.code ?: failure.javaClass.simpleName)),
        )
        // Drop the pending end when the server no longer knows the session
        // or it has already ended.
        if (failure.code == "unknown_voice_session" ||
            failure.code == "voice_session_ended"
        ) {
            ports.pending.remove(sessionId)
        }
    }
}

/** Retries the pending ends, stopping at the first one that stays pending. */
internal suspend fun VoiceModeCenter.flushPendingEnds() {
    for ((sessionId, reason) in ports.pending.all()) {
        deliverEnd(sessionId, reason)
        // Still pending means delivery failed; leave the rest for later.
        if (sessionId in ports.pending.all()) return
    }
}
