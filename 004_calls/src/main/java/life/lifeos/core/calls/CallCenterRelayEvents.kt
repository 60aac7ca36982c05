package life.lifeos.core.calls

import java.util.concurrent.CancellationException

/**
 * Routes one relay media event into call state. A media loss interrupts an established call and
 * nothing more.
 */
internal suspend fun CallCenter.handleRelay(
    callId: String,
    event: RelayMediaEvent,
) {
    // Events whose id does not match the current call are dropped before any state changes.
    if (!matches(callId)) return

    when (event) {
        is RelayMediaEvent.PeerReachable -> relayReachability(callId, event.reachable)
        is RelayMediaEvent.RemoteState -> update { it.copy(remote = event.state) }
        is RelayMediaEvent.Notice -> relayNotice(event.notice)
        is RelayMediaEvent.Route -> update { it.copy(route = event.route) }
        is RelayMediaEvent.Video -> update { it.copy(relayVideo = event.video) }
        is RelayMediaEvent.Ended -> relayEnded(callId, event.end)
    }
}

private fun CallCenter.relayNotice(notice: CallNotice) {
    applyNotice(notice)
    // A lost microphone is no longer reported as available on the call.
    if (notice == CallNotice.MicrophoneLost) update { it.copy(microphone = false) }
}

private fun CallCenter.relayReachability(
    callId: String,
    reachable: Boolean,
) {
    if (!reachable) {
        // The warning is logged unconditionally; only an active call becomes interrupted.
        update { if (it.phase is ActiveCall.Phase.Active) it.copy(phase = ActiveCall.Phase.Interrupted) else it }
        logger.warning("call_media_interrupted", mapOf("callId" to callId, "state" to "relay"))
        return
    }
    // The peer is back, so stop the running relay budget.
    work.relayBudget?.cancel()
    work.relayBudget = null
    logger.info("call_media_connected", mapOf("callId" to callId, "state" to "relay"))
    markConnected()
}

private suspend fun CallCenter.relayEnded(
    callId: String,
    end: RelayMediaEnd,
) {
    logger.info("call_relay_ended", mapOf("callId" to callId, "reason" to end.raw))
    // A closed relay asks the server first: only a server-confirmed end finishes the call, anything
    // else fails the relay.
    when (end) {
        // A replaced relay ends the call as answered elsewhere without asking the server.
        RelayMediaEnd.Replaced -> finish(CallEnd.AnsweredElsewhere)
        RelayMediaEnd.Closed -> {
            val serverEnd = serverEndedCall(callId)
            // The keepalive suspends, so the current call may have changed meanwhile; a stale
            // result must neither finish nor fail the newer call.
            if (!matches(callId)) return
            serverEnd?.let { finish(it) } ?: failRelay(callId, end.raw)
        }
        // Removed and network ends skip the server check and fail the relay directly.
        RelayMediaEnd.Removed, RelayMediaEnd.Network -> failRelay(callId, end.raw)
    }
}

/** The end the server reports for the relayed call; null when the keepalive succeeds or the
 *  failure does not mean the call ended remotely or was answered elsewhere. */
private suspend fun CallCenter.serverEndedCall(callId: String): CallEnd? =
    try {
        // A successful keepalive means the server still holds the call, so a closed relay counts
        // as a relay failure.
        api.keepalive(callId)
        null
    } catch (e: CancellationException) {
        // Cancellation always propagates.
        throw e
    } catch (e: Exception) {
        val mine = end(e)
        mine.takeIf { it == CallEnd.RemoteEnded || it == CallEnd.AnsweredElsewhere }
    }
