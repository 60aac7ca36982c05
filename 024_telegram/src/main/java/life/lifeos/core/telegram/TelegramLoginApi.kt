/*
 * Sends the HTTP requests of a Telegram login flow through ApiClient and has each response decoded
 * as a TelegramLogin. Every method builds one Endpoint under ROOT: start posts to ROOT itself, and
 * the other calls name one login by its id in the path. Request bodies are encoded with
 * contractJson, with code and password first wrapped in their own contract types, then turned into
 * UTF-8 bytes.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.StartTelegramLogin
import life.lifeos.core.contracts.SubmitTelegramLoginCode
import life.lifeos.core.contracts.SubmitTelegramLoginPassword
import life.lifeos.core.contracts.TelegramLogin
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

class TelegramLoginApi(
    private val client: ApiClient,
) {
    /**
     * The whole StartTelegramLogin, QR or phone variant alike, is encoded with its base serializer
     * and posted to ROOT with no login id.
     */
    suspend fun start(start: StartTelegramLogin): TelegramLogin {
        return client.send(
            Endpoint(
                HTTPMethod.Post,
                ROOT,
                TelegramLogin.serializer(),
                body = RequestBody.Json(contractJson.encodeToString(StartTelegramLogin.serializer(), start).encodeToByteArray()),
            ),
        )
    }

    /**
     * GET with no body; loginId goes into the path as given, so it must already be a usable path
     * segment.
     */
    suspend fun read(loginId: String): TelegramLogin {
        return client.send(Endpoint(HTTPMethod.Get, "$ROOT/$loginId", TelegramLogin.serializer(), emptyList()))
    }

    suspend fun code(loginId: String, code: String): TelegramLogin {
        return client.send(
            Endpoint(
                HTTPMethod.Post,
                "$ROOT/$loginId/code",
                TelegramLogin.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(SubmitTelegramLoginCode.serializer(), SubmitTelegramLoginCode(code)).encodeToByteArray(),
                ),
            ),
        )
    }

    suspend fun password(loginId: String, password: String): TelegramLogin {
        return client.send(
            Endpoint(
                HTTPMethod.Post,
                "$ROOT/$loginId/password",
                TelegramLogin.serializer(),
                body = RequestBody.Json(
                    contractJson.encodeToString(SubmitTelegramLoginPassword.serializer(), SubmitTelegramLoginPassword(password)).encodeToByteArray(),
                ),
            ),
        )
    }

    /**
     * Sends RequestBody.EmptyObject instead of omitting the body, so this POST still carries a
     * JSON object.
     */
    suspend fun cancel(loginId: String): TelegramLogin {
        return client.send(
            Endpoint(HTTPMethod.Post, "$ROOT/$loginId/cancel", TelegramLogin.serializer(), body = RequestBody.EmptyObject),
        )
    }

    private companion object {
        /**
         * TelegramLogins holds its own copy of this path for its intent text, so the two values
         * must be changed together.
         */
        const val ROOT = "/telegram/logins"
    }
}
