package life.lifeos.core.telegramcalls

import life.lifeos.core.contracts.RequestTelegramCall
import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.contracts.TelegramCallDirection
import life.lifeos.core.contracts.TelegramCallState
import life.lifeos.core.network.ApiError
import life.lifeos.core.telegram.TelegramPeer

/**
 * Recovery from ambiguous failures: when the outcome of a request or step is
 * unknown, the server is asked where the call stands.
 */
internal class TelegramCallRecovery(private val parts: TelegramCallParts) {
    /** A live call this device can observe. */
    suspend fun live(): TelegramCall? {
        val current = try {
            parts.gateway.current()
        } catch (failure: ApiError) {
            // Failing to observe the current call yields no call.
            parts.logger.warning(
                name = "telegram_call_current_failed",
                fields = mapOf("error" to failure.logReason),
            )
            return null
        }
        // A call the server reports as ended counts as no live call.
        return current?.takeIf { it.state != TelegramCallState.Ended }
    }

    /** A placed call, recovering an answer lost in transit. */
    suspend fun requested(peer: TelegramPeer.Account, request: RequestTelegramCall): TelegramCall = try {
        parts.gateway.request(peer, request)
    } catch (failure: ApiError) {
        // A definite refusal is rethrown at once; only a lost answer is worth looking up.
        if (!TelegramCallRefusals.outcomeUnknown(failure)) throw failure
        parts.logger.warning(
            name = "telegram_call_request_unanswered",
            fields = mapOf("error" to failure.logReason),
        )
        val adopted = live()
        // The live call is adopted only if it is outgoing, to the same peer, with the same gaHash,
        // so an unrelated call is not taken for this request.
        if (adopted != null &&
            adopted.direction == TelegramCallDirection.Outgoing &&
            adopted.peer == peer.key &&
            adopted.gAHash == request.gaHash
        ) {
            adopted
        } else {
            throw failure
        }
    }

    /**
     * A step whose answer was lost: asks the server whether the call has
     * reached one of the expected states.
     */
    suspend fun stepAnswered(failure: ApiError, callId: String, reached: Set<TelegramCallState>): TelegramCall {
        if (!TelegramCallRefusals.outcomeUnknown(failure)) throw failure
        val recovered = live()
        // A call with another id, or one not yet in an expected state, leaves the step failed with
        // the original error.
        if (recovered != null && recovered.callId == callId && recovered.state in reached) {
            parts.logger.info(
                name = "telegram_call_step_recovered",
                fields = mapOf("state" to recovered.state.raw),
            )
            return recovered
        }
        throw failure
    }
}
