/*
 * Extension functions on CallCenter run the SDP offer/answer exchange and ICE candidate handling
 * for a call. Offer, answer and answer-acceptance steps run inside negotiating, which abandons the
 * call on failure. Candidates that arrive before a remote description is set are queued and
 * flushed once answer or acceptAnswer sets remoteDescriptionSet. matches(callId) is rechecked
 * after suspending engine calls, and SDP is sent only while the active call uses the Direct media
 * path.
 */
package life.lifeos.core.calls

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.CallSignalIceCandidate
import life.lifeos.core.contracts.CallSignalSdp
import life.lifeos.core.contracts.CallSignalSdpDescription
import life.lifeos.core.contracts.CallSignalSdpDescriptionType

/** SDP and RTCIceCandidate signal handling. */

internal suspend fun CallCenter.sendOffer(callId: String) {
    // Cleared before the engine check, so the owed offer is dropped even when no engine exists.
    work.offerOwed = false
    val engine = work.engine ?: return
    negotiating(callId) {
        val offer = engine.makeOffer() ?: return@negotiating
        if (matches(callId)) sendSdp(callId, offer, CallSignalSdpDescriptionType.Offer)
    }
}

internal suspend fun CallCenter.answer(offer: String, callId: String) {
    // Cleared first, so the stored offer is discarded even when no engine exists.
    work.pendingOffer = null
    val engine = work.engine ?: return
    negotiating(callId) {
        val answer = engine.answer(offer) ?: return@negotiating
        // If the call no longer matches after the engine answered, nothing is flagged or sent.
        if (!matches(callId)) return@negotiating
        work.remoteDescriptionSet = true
        // Queued candidates reach the engine before the answer is sent.
        flushCandidates()
        sendSdp(callId, answer, CallSignalSdpDescriptionType.Answer)
    }
}

internal suspend fun CallCenter.acceptAnswer(sdp: String, callId: String) {
    val engine = work.engine
    if (engine == null) {
        logger.warning("call_sdp_without_engine", mapOf("callId" to callId))
        return
    }
    negotiating(callId) {
        engine.accept(sdp)
        if (!matches(callId)) return@negotiating
        work.remoteDescriptionSet = true
        flushCandidates()
    }
}

internal suspend fun CallCenter.restartIceOffer(callId: String, attempt: Int) {
    val engine = work.engine ?: return
    if (!matches(callId)) return
    try {
        val offer = engine.restartOffer() ?: return
        // Rechecked because restartOffer suspends and the call may have changed meanwhile.
        if (!matches(callId)) return
        val sent = sendSdp(callId, offer, CallSignalSdpDescriptionType.Offer)
        if (sent) {
            logger.info("call_ice_restarted", mapOf("callId" to callId, "attempt" to attempt.toString()))
        }
    } catch (e: CancellationException) {
        throw e
    } catch (error: Exception) {
        if (matches(callId)) {
            logger.warning(
                "call_ice_restart_failed",
                mapOf("callId" to callId, "reason" to describe(error))
            )
        }
    }
}

internal suspend fun CallCenter.addRemote(candidate: CallSignalIceCandidate) {
    // Candidates are ignored unless the active call is on the Direct path.
    if (active?.mediaPath != CallMediaPath.Direct) {
        logger.debug("call_ice_after_relay")
        return
    }
    // An empty `sdpMid` is treated as absent.
    val sdpMid = candidate.sdpMid
    val normalized = candidate.copy(sdpMid = sdpMid?.takeIf { it.isNotEmpty() })
    val engine = work.engine
    if (work.remoteDescriptionSet && engine != null) {
        engine.addRemote(normalized)
    } else {
        // Appends to a new list, keeping arrival order until flushCandidates runs.
        work.pendingCandidates = work.pendingCandidates + normalized
    }
}

private suspend fun CallCenter.flushCandidates() {
    val queued = work.pendingCandidates
    // Cleared before the loop so each queued candidate is handed over at most once.
    work.pendingCandidates = emptyList()
    for (candidate in queued) work.engine?.addRemote(candidate)
}

private suspend fun CallCenter.sendSdp(
    callId: String,
    sdp: String,
    type: CallSignalSdpDescriptionType
): Boolean {
    if (active?.mediaPath != CallMediaPath.Direct) {
        logger.info("call_sdp_dropped_after_relay", mapOf("callId" to callId, "type" to type.raw))
        return false
    }
    val signal = CallSignalSdp(callId = callId, description = CallSignalSdpDescription(type = type, sdp = sdp))
    api.send(signal, callId)
    // True means the signal was passed to api.send; restartIceOffer logs only then.
    return true
}

// An error while negotiating abandons the call and notifies the peer.
private suspend fun CallCenter.negotiating(callId: String, step: suspend () -> Unit) {
    try {
        step()
    } catch (e: CancellationException) {
        throw e
    } catch (error: Exception) {
        abandon(callId, error, announced = true)
    }
}
