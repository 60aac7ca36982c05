package life.lifeos.core.calls

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.CallInviteReply
import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.contracts.CallSignal
import life.lifeos.core.contracts.CallSignalEnd
import life.lifeos.core.contracts.CallSignalReject
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.TransportFailure

private const val PERSON_PRIVACY_RESTRICTED = "person_privacy_restricted"

private const val PERSON_BLOCKED = "person_blocked"

/// Runs an action whose failure is only logged and never becomes the caller's
/// outcome. Undispatched starts the action inline on the caller's thread.
internal suspend fun CallCenter.detached(step: String, action: suspend () -> Unit) {
    // The undispatched start runs the action inline, and join waits for it to finish. Because the
    // failure is caught inside the child, the scope is never failed by it.
    runtime.scope.launch(start = CoroutineStart.UNDISPATCHED) {
        try {
            action()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            logger.error("call_action_failed", failure, mapOf("step" to step))
        }
    }.join()
}

/// Runs an outgoing call step; a failure ends the call, and the attempt's
/// engine is closed unless it was handed over.
internal suspend fun CallCenter.attempting(attempt: CallAttempt, step: suspend () -> Unit) {
    try {
        step()
        // This only runs after the step succeeded. By then the call may have been replaced or
        // ended while the step was suspended.
        sendLateEnd(attempt)
    } catch (cancelled: CancellationException) {
        // The attempt is only marked as failed while it still matches the current call.
        if (matches(attempt.callId)) finish(CallEnd.Failed("cancelled"))
        throw cancelled
    } catch (error: Exception) {
        abandon(attempt.callId, error, attempt.announced)
    } finally {
        // A handed-over engine belongs to its new owner.
        if (!attempt.handedOver) closeQuietly(attempt.engine)
    }
}

/// When a failed invite may still have reached the server, the attempt is
/// marked as announced.
internal suspend fun CallCenter.inviting(
    attempt: CallAttempt,
    roomId: String,
    media: CallMedia
): CallInviteReply =
    try {
        api.invite(roomId, attempt.callId, media)
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (error: Exception) {
        if (inviteOutcomeUnknown(error)) {
            attempt.announced = true
            logger.info(
                "call_invite_outcome_unknown",
                mapOf("callId" to attempt.callId, "reason" to describe(error))
            )
        }
        throw error
    }

/**
 * A 5xx status, a decoding failure or a transport failure other than cancellation means the server
 * may have processed the invite. For example, 503 counts as unknown but 404 does not.
 */
private fun inviteOutcomeUnknown(error: Exception): Boolean =
    when (val failure = ApiError.wrap(error)) {
        is ApiError.Decoding -> true
        is ApiError.UnexpectedStatus -> failure.status >= 500
        is ApiError.Transport -> failure.reason != TransportFailure.Cancelled
        else -> false
    }

/// Sends a best-effort `end` for an announced attempt that is no longer the
/// current call.
private fun CallCenter.sendLateEnd(attempt: CallAttempt) {
    if (!attempt.announced || matches(attempt.callId)) return
    // Only sent when the call is gone, or ended by hang-up or decline.
    val phase = active?.takeIf { CallIdentifier.same(it.callId, attempt.callId) }?.phase
    val reason = (phase as? ActiveCall.Phase.Ended)?.reason
    if (phase == null || reason == CallEnd.HungUp || reason == CallEnd.Declined) {
        logger.info("call_late_end", mapOf("callId" to attempt.callId))
        deliver(CallSignalEnd(attempt.callId), attempt.callId)
    }
}

/// Shared fate of a failed outgoing step and of receiving a broken offer.
/// Only a direct-path call is ended here.
internal fun CallCenter.abandon(callId: String, error: Exception, announced: Boolean) {
    if (!matches(callId)) return
    val call = active
    // When there is no active call, or its path is not direct, the failure is only logged and the
    // call is kept.
    if (call?.mediaPath != CallMediaPath.Direct) {
        logger.info(
            "call_direct_step_ignored",
            mapOf("callId" to callId, "reason" to describe(error))
        )
        return
    }
    // The end reason is worked out before finish, so it reflects this error.
    val reason = end(error)
    logger.warning("call_step_failed", mapOf("callId" to callId, "reason" to describe(error)))
    finish(reason)
    // After an announced invite the server knows the call exists, so it is
    // told that the call ended.
    if (announced && reason is CallEnd.Failed) {
        deliver(CallSignalEnd(callId), callId)
    }
}

/// Ends the call after a failed answer and rejects it on the server.
internal fun CallCenter.refuse(callId: String, failure: Exception) {
    logger.warning("call_answer_refused", mapOf("callId" to callId, "reason" to describe(failure)))
    finish(end(failure))
    deliver(CallSignalReject(callId), callId)
}

/// Single end of a call: cancels its jobs, closes the engine and leaves the
/// relay session. An already ended call is left as it is.
internal fun CallCenter.finish(reason: CallEnd) {
    val call = active
    // Calling this a second time, or after the call has ended, has no effect.
    if (call == null || call.isOver) return
    // The old work is detached first, so the cancelling and closing below act only on it. Anything
    // started afterwards goes into the fresh CallWork.
    val closing = work
    work = CallWork()
    update {
        it.copy(
            phase = ActiveCall.Phase.Ended(reason),
            relayVideo = RelayVideo.None
        )
    }
    closing.cancelJobs()
    closing.engine?.let { closeQuietly(it) }
    closing.relaySession?.leave()
    logger.info("call_ended", mapOf("reason" to reason.toString()))
}

internal fun CallCenter.closeQuietly(engine: CallMediaEngine) {
    try {
        engine.close()
    } catch (failure: Exception) {
        // A close failure is logged rather than thrown, so finish still goes on to leave the relay
        // session.
        logger.error("call_engine_close_failed", failure)
    }
}

internal fun CallCenter.deliver(signal: CallSignal, callId: String) {
    val delivery = runtime.scope.launch(start = CoroutineStart.UNDISPATCHED) {
        sendIgnoringFailure(signal, callId)
    }
    // A completed inline delivery is no longer running; do not retain it.
    if (delivery.isActive) {
        deliveries += delivery
        delivery.invokeOnCompletion { deliveries -= delivery }
    }
}

internal suspend fun CallCenter.sendIgnoringFailure(signal: CallSignal, callId: String) {
    try {
        api.send(signal, callId)
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (error: Exception) {
        logger.warning("call_signal_unsent", mapOf("callId" to callId, "reason" to describe(error)))
    }
}

internal fun CallCenter.end(error: Throwable): CallEnd = when {
    // This equality check must come before the general CallMediaFailure case, or the microphone
    // reason would be lost.
    error == CallMediaFailure.MicrophoneUnavailable -> CallEnd.Failed("microphone_denied")
    error is CallMediaFailure -> CallEnd.Failed("failed")
    else -> when (val failure = ApiError.wrap(error)) {
        is ApiError.Failure -> failureEnd(failure.failure.code)
        is ApiError.Transport -> CallEnd.Failed("network")
        else -> CallEnd.Failed("failed")
    }
}

private fun failureEnd(code: String): CallEnd =
    when (code) {
        "call_busy" -> CallEnd.Busy
        "call_not_direct" -> CallEnd.Unavailable
        "call_answered_elsewhere" -> CallEnd.AnsweredElsewhere
        // Contact failures keep their own code as the reason.
        PERSON_PRIVACY_RESTRICTED, PERSON_BLOCKED -> CallEnd.Failed(code)
        "call_media_unavailable" -> CallEnd.Failed("connection")
        "call_ended" -> CallEnd.RemoteEnded
        else -> CallEnd.Failed("failed")
    }

internal fun describe(error: Throwable): String = when (error) {
    is CallMediaFailure -> error.toString()
    else -> ApiError.wrap(error).logReason
}
