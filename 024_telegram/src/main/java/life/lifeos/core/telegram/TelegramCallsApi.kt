/*
 * Wraps the backend's Telegram call endpoints for one account. Each method builds an Endpoint
 * whose path comes from account.path, encodes its request object with contractJson into a JSON
 * byte body, and hands it to ApiClient. Operations on an existing call take their path from
 * callPath, which validates the id first, so a bad id throws before any request is sent. request
 * goes through sendAsSeen while every other method uses send, and current unwraps the call field
 * of TelegramCurrentCall, so null means the account has no current call.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.AcceptTelegramCall
import life.lifeos.core.contracts.ConfirmTelegramCall
import life.lifeos.core.contracts.DiscardTelegramCall
import life.lifeos.core.contracts.HeartbeatTelegramCall
import life.lifeos.core.contracts.RequestTelegramCall
import life.lifeos.core.contracts.SendTelegramCallSignal
import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.contracts.TelegramCallDhConfig
import life.lifeos.core.contracts.TelegramCurrentCall
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestBody

/**
 * Звонки Telegram для выбранного аккаунта. Сигналы идут через
 * [signal] (`POST .../calls/{callId}/signals`).
 */
class TelegramCallsApi internal constructor(
    private val client: ApiClient,
    private val account: TelegramAccount,
) {
    /** GET `.../calls/dh-config`. */
    suspend fun dhConfig(): TelegramCallDhConfig = client.send(
        Endpoint(HTTPMethod.Get, account.path("/calls/dh-config"), TelegramCallDhConfig.serializer(), emptyList()),
    )

    /** Текущий звонок аккаунта; `null`, если звонка нет. */
    suspend fun current(): TelegramCall? = client.send(
        Endpoint(HTTPMethod.Get, account.path("/calls/current"), TelegramCurrentCall.serializer(), emptyList()),
    ).call

    /** POST `.../dialogs/{dialogKey}/calls`. */
    suspend fun request(peer: TelegramPeer.Account, request: RequestTelegramCall): TelegramCall = client.sendAsSeen(
        Endpoint(
            HTTPMethod.Post,
            account.path("/dialogs/${peer.key}/calls"),
            TelegramCall.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(RequestTelegramCall.serializer(), request).encodeToByteArray(),
            ),
        ),
    )

    /** POST `.../calls/{callId}/received`. */
    suspend fun received(callId: String) {
        // The body is an empty JSON object rather than a JSON-encoded contract, and the decoded
        // NoContent result is dropped, so the caller gets only completion or whatever send throws.
        client.send(
            Endpoint(
                HTTPMethod.Post,
                callPath(callId, "/received"),
                NoContent.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )
    }

    /** POST `.../calls/{callId}/accept`. */
    suspend fun accept(callId: String, accept: AcceptTelegramCall): TelegramCall = client.send(
        Endpoint(
            HTTPMethod.Post,
            callPath(callId, "/accept"),
            TelegramCall.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(AcceptTelegramCall.serializer(), accept).encodeToByteArray(),
            ),
        ),
    )

    /** POST `.../calls/{callId}/confirm`. */
    suspend fun confirm(callId: String, confirm: ConfirmTelegramCall): TelegramCall = client.send(
        Endpoint(
            HTTPMethod.Post,
            callPath(callId, "/confirm"),
            TelegramCall.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(ConfirmTelegramCall.serializer(), confirm).encodeToByteArray(),
            ),
        ),
    )

    /** POST `.../calls/{callId}/discard`. */
    suspend fun discard(callId: String, discard: DiscardTelegramCall): TelegramCall = client.send(
        Endpoint(
            HTTPMethod.Post,
            callPath(callId, "/discard"),
            TelegramCall.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(DiscardTelegramCall.serializer(), discard).encodeToByteArray(),
            ),
        ),
    )

    /** POST `.../calls/{callId}/heartbeat` — возвращает звонок. */
    suspend fun heartbeat(callId: String, heartbeat: HeartbeatTelegramCall): TelegramCall = client.send(
        Endpoint(
            HTTPMethod.Post,
            callPath(callId, "/heartbeat"),
            TelegramCall.serializer(),
            body = RequestBody.Json(
                contractJson.encodeToString(HeartbeatTelegramCall.serializer(), heartbeat).encodeToByteArray(),
            ),
        ),
    )

    /** POST `.../calls/{callId}/signals` — пересылка сигнального payload. */
    suspend fun signal(callId: String, signal: SendTelegramCallSignal) {
        // Like received, this returns nothing to the caller; only the serialized
        // SendTelegramCallSignal payload travels, encoded with the same contractJson as every
        // other body here.
        client.send(
            Endpoint(
                HTTPMethod.Post,
                callPath(callId, "/signals"),
                NoContent.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(SendTelegramCallSignal.serializer(), signal).encodeToByteArray(),
                ),
            ),
        )
    }

    /**
     * Shared by every call-scoped method, for example callId "abc" with tail "/accept" yields
     * account.path("/calls/abc/accept").
     */
    private fun callPath(callId: String, tail: String): String {
        // require throws IllegalArgumentException, so a blank id (which would give
        // "/calls//accept") or one containing a slash, such as "a/b" (which would give
        // "/calls/a/b/accept" and address a different route), never reaches the client.
        require(callId.isNotBlank() && '/' !in callId) { "callId — один сегмент пути" }
        // The tail is concatenated directly after the id, so each caller passes it with its own
        // leading slash.
        return account.path("/calls/$callId$tail")
    }
}
