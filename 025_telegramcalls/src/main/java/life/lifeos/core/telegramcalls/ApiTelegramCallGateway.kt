/*
 * Adapts TelegramCallsApi to the TelegramCallGateway interface by passing each call straight
 * through to the injected api. It adds no state, caching, retries or error handling of its own, so
 * every result and any exception comes from the api unchanged.
 */
package life.lifeos.core.telegramcalls

import life.lifeos.core.contracts.AcceptTelegramCall
import life.lifeos.core.contracts.ConfirmTelegramCall
import life.lifeos.core.contracts.DiscardTelegramCall
import life.lifeos.core.contracts.HeartbeatTelegramCall
import life.lifeos.core.contracts.RequestTelegramCall
import life.lifeos.core.contracts.SendTelegramCallSignal
import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.contracts.TelegramCallDhConfig
import life.lifeos.core.telegram.TelegramCallsApi
import life.lifeos.core.telegram.TelegramPeer

class ApiTelegramCallGateway(
    private val api: TelegramCallsApi
) : TelegramCallGateway {
    override suspend fun dhConfig(): TelegramCallDhConfig = api.dhConfig()
    override suspend fun current(): TelegramCall? = api.current()
    /**
     * The peer travels beside the request payload, and both reach the api exactly as given.
     */
    override suspend fun request(
        peer: TelegramPeer.Account,
        request: RequestTelegramCall
    ): TelegramCall = api.request(peer, request)
    /**
     * The block body drops whatever the api returns, so this method always yields Unit.
     */
    override suspend fun received(callId: String) { api.received(callId) }
    override suspend fun accept(callId: String, accept: AcceptTelegramCall): TelegramCall = api.accept(callId, accept)
    override suspend fun confirm(callId: String, confirm: ConfirmTelegramCall): TelegramCall = api.confirm(callId, confirm)
    override suspend fun discard(callId: String, discard: DiscardTelegramCall): TelegramCall = api.discard(callId, discard)
    override suspend fun heartbeat(callId: String, heartbeat: HeartbeatTelegramCall): TelegramCall = api.heartbeat(callId, heartbeat)
    /**
     * Like received, the block body drops the api result and returns Unit.
     */
    override suspend fun signal(callId: String, signal: SendTelegramCallSignal) { api.signal(callId, signal) }
}
