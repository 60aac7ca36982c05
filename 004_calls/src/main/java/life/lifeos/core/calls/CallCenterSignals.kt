/*
 * Turns incoming call signals and the server's view of the current call into changes to the single
 * active call slot. receive is the entry point: it routes each signal by type, and most handlers
 * act only when the signal's call id matches a live active call. Invites and recovery ask the
 * server, through lookup, whether the call is still ringing before calling ring, which fills the
 * slot and starts the ringing timer. Accept and SDP handling drive an outgoing call toward
 * Connecting and defer offers or answers until a media engine exists.
 */
package life.lifeos.core.calls

import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.CallSignal
import life.lifeos.core.contracts.CallSignalAccept
import life.lifeos.core.contracts.CallSignalEnd
import life.lifeos.core.contracts.CallSignalIce
import life.lifeos.core.contracts.CallSignalInvite
import life.lifeos.core.contracts.CallSignalReject
import life.lifeos.core.contracts.CallSignalRelay
import life.lifeos.core.contracts.CallSignalSdp
import life.lifeos.core.contracts.CallSignalSdpDescription
import life.lifeos.core.contracts.CallSignalSdpDescriptionType
import life.lifeos.core.contracts.CurrentCall
import life.lifeos.core.contracts.CurrentCallPhase

/**
 * Lower bound for the ringing timer. A call the server says expires in 200 ms still rings for 1 s.
 */
private val minimumRinging: Duration = 1.seconds

/**
 * Cancellation is rethrown so coroutine cancellation still propagates. Any other failure is logged
 * with the signal's class name and swallowed, so one bad signal does not end signal processing.
 */
suspend fun CallCenter.receive(signal: CallSignal) {
    try {
        route(signal)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        logger.error("call_signal_failed", error, mapOf("kind" to signal::class.java.simpleName))
    }
}

/**
 * Reject, End, SDP and ICE are dropped unless their call id matches a call that is not over.
 * Invite and Accept do their own checks, and Relay is passed on without a match.
 */
private suspend fun CallCenter.route(signal: CallSignal) {
    when (signal) {
        is CallSignalInvite -> confirmInvite(signal)
        is CallSignalAccept -> remoteAccepted(signal.callId)
        is CallSignalReject -> ifCurrent(signal.callId) { rejected() }
        is CallSignalEnd -> ifCurrent(signal.callId) { finish(CallEnd.RemoteEnded) }
        is CallSignalSdp -> ifCurrent(signal.callId) { applyRemote(signal.description) }
        is CallSignalIce -> ifCurrent(signal.callId) { addRemote(signal.candidate) }
        is CallSignalRelay -> requestRelay(signal.callId, RelayTrigger.Peer)
        is CallSignal.Unknown -> logger.warning("call_signal_unknown")
    }
}

private suspend inline fun CallCenter.ifCurrent(callId: String, action: () -> Unit) {
    if (matches(callId)) action()
}

/**
 * Adopt the one call the server vouches for, if any.
 */
suspend fun CallCenter.recoverCurrent() {
    // A live call in the slot is only re-verified when it is ringing. The server's call is adopted
    // only when the slot is empty or finished.
    val existing = active?.takeUnless(ActiveCall::isOver)
    if (existing != null) {
        verifyRinging(existing)
        return
    }

    // An unreachable server or no current call leaves the slot untouched.
    val current = (lookup() as? CurrentLookup.Known)?.call ?: return
    if (!current.isRinging) return
    // Rechecked because lookup suspends, and another signal may have filled the slot in the
    // meantime.
    if (active != null && active?.isOver() == false) return
    if (otherCallBusy()) return

    ring(current)
}

fun CallCenter.matches(callId: String): Boolean {
    val current = active ?: return false
    return !current.isOver() && CallIdentifier.same(current.callId, callId)
}

private suspend fun CallCenter.confirmInvite(invite: CallSignalInvite) {
    // Checked before lookup to skip the server call when busy.
    if (active != null && active?.isOver() == false) return
    if (otherCallBusy()) return

    val current = (lookup() as? CurrentLookup.Known)?.call

    if (current == null || !CallIdentifier.same(current.callId, invite.callId) || !current.isRinging) {
        // No longer ringing — a withdrawn invite, or one we missed. There is nothing to
        // answer.
        logger.info("call_invite_stale")
        return
    }
    // Repeated after the suspending lookup, since the slot or the other call may have changed
    // during it.
    if (active != null && active?.isOver() == false) return
    if (otherCallBusy()) return

    ring(current)
}

/** True when another call is already in progress. */
private fun CallCenter.otherCallBusy(): Boolean {
    if (!otherCall.isCallInProgress) return false
    logger.warning("call_invite_ignored", mapOf("reason" to "other_call_in_progress"))
    return true
}

/**
 * A call that stopped being reported may simply not have delivered its End. Check once so a
 * missed End does not leave a call that cannot be answered sitting in the slot.
 */
private suspend fun CallCenter.verifyRinging(existing: ActiveCall) {
    if (existing.phase != ActiveCall.Phase.Ringing) return

    // If the server is unreachable, the call is kept, because there is no evidence that it ended.
    val current = (lookup() as? CurrentLookup.Known) ?: return
    // Both checks run again after lookup, because the call may have ended or advanced while it was
    // suspended.
    if (!matches(existing.callId)) return
    if (active?.phase != ActiveCall.Phase.Ringing) return

    // The server still reporting the same call id, in any phase, keeps it. Only its absence ends
    // the call.
    if (current.call != null && CallIdentifier.same(current.call.callId, existing.callId)) return

    logger.info("call_ringing_stale", mapOf("callId" to existing.callId))
    finish(CallEnd.RemoteEnded)
}

/**
 * Unreachable is not the same as "nothing rings".
 */
private suspend fun CallCenter.lookup(): CurrentLookup {
    return try {
        // Known can wrap a null call, meaning the server answered that nothing is current.
        CurrentLookup.Known(api.current())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        logger.warning("call_current_unavailable", mapOf("reason" to describe(error)))
        CurrentLookup.Unreachable
    }
}

private val CurrentCall.isRinging: Boolean
    get() = incoming && phase == CurrentCallPhase.Ringing

private fun CallCenter.ring(current: CurrentCall) {
    val ringingCall = ActiveCall(
        callId = current.callId,
        roomId = current.roomId,
        media = current.media,
        incoming = true,
        peerName = current.peerName,
        phase = ActiveCall.Phase.Ringing,
        camera = current.media == CallMedia.Video,
    )
    // The slot is filled before the timer starts, so the timer sees this call.
    active = ringingCall

    val callId = current.callId
    // For example, 500 ms becomes 1 s, and values above CallCenter.ringingTimeout are capped at
    // it.
    val timeout = current.expiresInMs.milliseconds.coerceIn(minimumRinging, CallCenter.ringingTimeout)
    watchRinging(callId, timeout)
}

private fun CallCenter.rejected() {
    val current = active ?: return
    // For an outgoing call, the peer declined. For an incoming call still ringing, another of our
    // devices declined. Otherwise the call was already under way, so it is treated as ended
    // remotely.
    val reason = when {
        !current.incoming -> CallEnd.Declined
        current.phase == ActiveCall.Phase.Ringing -> CallEnd.DeclinedElsewhere
        else -> CallEnd.RemoteEnded
    }
    finish(reason)
}

private suspend fun CallCenter.remoteAccepted(callId: String) {
    if (!matches(callId)) return
    val current = active ?: return
    // An Accept for an incoming call can only come from another of our devices. It ends the call
    // here only while it is still ringing.
    if (current.incoming) {
        // Answered from another device.
        if (current.phase == ActiveCall.Phase.Ringing) finish(CallEnd.AnsweredElsewhere)
        return
    }
    // Duplicate Accepts after Connecting are ignored.
    if (current.phase != ActiveCall.Phase.Ringing && current.phase != ActiveCall.Phase.Inviting) return

    // The ringing timer is cancelled first so its timeout cannot end the call once it is
    // connecting.
    work.ringing?.cancel()
    update { it.copy(phase = ActiveCall.Phase.Connecting) }
    startKeepalive()
    work.liveness?.answered()

    if (work.engine == null) {
        // No engine yet; the offer is sent once one exists.
        work.offerOwed = true
    } else {
        sendOffer(callId)
    }
}

private suspend fun CallCenter.applyRemote(description: CallSignalSdpDescription) {
    val current = active ?: return

    // Once media has moved off the direct path, late SDP is ignored.
    if (current.mediaPath != CallMediaPath.Direct) {
        logger.info("call_sdp_after_relay", mapOf("type" to description.type.raw))
        return
    }

    when {
        // The incoming side takes offers and the outgoing side takes answers. Anything else is
        // logged and dropped.
        description.type == CallSignalSdpDescriptionType.Offer && current.incoming ->
            offered(description.sdp, current)
        description.type == CallSignalSdpDescriptionType.Answer && !current.incoming ->
            acceptAnswer(description.sdp, current.callId)
        else -> logger.warning("call_sdp_unexpected", mapOf("type" to description.type.raw))
    }
}

private suspend fun CallCenter.offered(sdp: String, current: ActiveCall) {
    if (work.engine != null) {
        answer(sdp, current.callId)
        return
    }
    // An offer is held only after a local accept, while the engine is still being created. A later
    // held offer replaces an earlier one.
    if (current.phase == ActiveCall.Phase.Connecting) {
        // No engine yet; hold the offer until one exists.
        work.pendingOffer = sdp
        logger.info("call_offer_held", mapOf("callId" to current.callId))
    } else {
        logger.warning("call_sdp_before_accept", mapOf("callId" to current.callId))
    }
}
