/*
 * Runs the key-exchange steps of a call against the gateway: fetching Diffie-Hellman parameters
 * seeded with 256 random bytes, then sending the accept or confirm request. An ApiError on either
 * step goes to recovery, along with the set of call states that count as that step being done.
 */
package life.lifeos.core.telegramcalls

import life.lifeos.core.contracts.AcceptTelegramCall
import life.lifeos.core.contracts.ConfirmTelegramCall
import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.contracts.TelegramCallState
import life.lifeos.core.network.ApiError

internal class TelegramCallKeys(
    private val parts: TelegramCallParts,
    private val recovery: TelegramCallRecovery,
) {
    suspend fun parameters(): DhParameters {
        val config = parts.gateway.dhConfig()
        return config.parameters(parts.random.bytes(256))
    }

    suspend fun accept(call: TelegramCall, gB: ByteArray) {
        val callId = call.callId
        // The request id is built from the call id and the step, e.g. "42:accept", so a repeated
        // accept carries the same id.
        val request = AcceptTelegramCall(
            clientRequestId = "$callId:accept",
            gB = gB.toBase64(),
            heartbeatSeconds = HEARTBEAT_SECONDS,
            protocol = parts.protocol,
        )
        try {
            parts.gateway.accept(callId, request)
        } catch (failure: ApiError) {
            // accept returns nothing, so any result from recovery is dropped.
            recovery.stepAnswered(failure, callId, ACCEPTED_STATES)
        }
    }

    suspend fun confirm(call: TelegramCall, key: CallKey): TelegramCall {
        val callId = call.callId
        val request = ConfirmTelegramCall(
            clientRequestId = "$callId:confirm",
            gA = key.gA.toBase64(),
            heartbeatSeconds = HEARTBEAT_SECONDS,
            keyFingerprint = key.fingerprint.toString(),
            protocol = parts.protocol,
        )
        return try {
            parts.gateway.confirm(callId, request)
        } catch (failure: ApiError) {
            // On failure, whatever recovery returns stands in for the gateway's answer.
            recovery.stepAnswered(failure, callId, CONFIRMED_STATES)
        }
    }

    companion object {
        private const val HEARTBEAT_SECONDS = 30.0
        val ACCEPTED_STATES: Set<TelegramCallState> = setOf(
            TelegramCallState.Accepted,
            TelegramCallState.Confirmed,
            TelegramCallState.Connected,
        )
        /**
         * Accepted is left out because an accepted call is not yet confirmed.
         */
        val CONFIRMED_STATES: Set<TelegramCallState> = setOf(TelegramCallState.Confirmed, TelegramCallState.Connected)
    }
}
