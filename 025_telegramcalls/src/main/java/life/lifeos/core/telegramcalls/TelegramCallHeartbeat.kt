package life.lifeos.core.telegramcalls

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.HeartbeatTelegramCall
import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.contracts.TelegramCallState
import life.lifeos.core.network.ApiError

/** Keeps a confirmed call alive and notices when the server has ended it. */
internal class TelegramCallHeartbeat(private val parts: TelegramCallParts) {
    private var beating: Job? = null
    private var number = 0

    /**
     * Start beating for [callId].
     *
     * [ended] runs when the server tells us the call is over. It is not called when a heartbeat
     * request fails; beating simply continues.
     */
    fun start(callId: String, ended: suspend (TelegramCall) -> Unit) {
        // One loop per instance; any later call is ignored, whatever its callId.
        if (beating != null) return
        beating = parts.scope.launch {
            while (true) {
                // Waiting first means the first heartbeat goes out one period after start.
                delay(PERIOD_MILLIS)
                // A failed beat only skips to the next period.
                val call = beat(callId) ?: continue
                if (call.state == TelegramCallState.Ended) {
                    ended(call)
                    return@launch
                }
            }
        }
    }

    fun stop() {
        beating?.cancel()
    }

    private suspend fun beat(callId: String): TelegramCall? = try {
        // The counter gives each beat a distinct id, such as "abc:heartbeat:1", then
        // "abc:heartbeat:2".
        parts.gateway.heartbeat(callId, HeartbeatTelegramCall(clientRequestId = "$callId:heartbeat:${++number}"))
    } catch (failure: ApiError) {
        parts.logger.warning("telegram_call_heartbeat_failed", mapOf("reason" to failure.logReason))
        null
    }

    companion object {
        const val PERIOD_SECONDS: Int = 30

        /**
         * Must equal PERIOD_SECONDS: 30 s is 30_000 ms.
         */
        private const val PERIOD_MILLIS: Long = 30_000
    }
}
