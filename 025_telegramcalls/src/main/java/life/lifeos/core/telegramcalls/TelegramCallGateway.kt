package life.lifeos.core.telegramcalls

import life.lifeos.core.contracts.AcceptTelegramCall
import life.lifeos.core.contracts.ConfirmTelegramCall
import life.lifeos.core.contracts.DiscardTelegramCall
import life.lifeos.core.contracts.HeartbeatTelegramCall
import life.lifeos.core.contracts.RequestTelegramCall
import life.lifeos.core.contracts.SendTelegramCallSignal
import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.contracts.TelegramCallDhConfig
import life.lifeos.core.telegram.TelegramPeer

/** The backend calls this client drives. */
public interface TelegramCallGateway {
    /** The key exchange configuration. */
    public suspend fun dhConfig(): TelegramCallDhConfig

    /** The live session, or `null` when there is none. */
    public suspend fun current(): TelegramCall?

    /** Start an outgoing call. */
    public suspend fun request(peer: TelegramPeer.Account, request: RequestTelegramCall): TelegramCall

    /** Tell the server the account has received this call. */
    public suspend fun received(callId: String)

    /** Answer an incoming call. */
    public suspend fun accept(callId: String, accept: AcceptTelegramCall): TelegramCall

    /** Confirm our half of the key exchange. */
    public suspend fun confirm(callId: String, confirm: ConfirmTelegramCall): TelegramCall

    /** Decline, hang up, or cancel. */
    public suspend fun discard(callId: String, discard: DiscardTelegramCall): TelegramCall

    /** Keep a call alive. */
    public suspend fun heartbeat(callId: String, heartbeat: HeartbeatTelegramCall): TelegramCall

    /** Deliver one signal. */
    public suspend fun signal(callId: String, signal: SendTelegramCallSignal)
}
