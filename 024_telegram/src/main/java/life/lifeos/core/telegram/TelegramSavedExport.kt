/*
 * Saves a message to the lifeos export by passing TelegramWrites.accept an intent built from the
 * path and a keyless body, a key-hold rule, and a lambda that sends the POST using the key it is
 * given.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.SaveLifeosMessage
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.contracts.TelegramOutgoingState
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

class TelegramSavedExport internal constructor(
    private val api: ApiClient,
    private val writes: TelegramWrites
) {
    suspend fun save(messageId: String): TelegramWrite<TelegramOutgoing> {
        // One builder serves both the intent text and every request, so they share the same
        // messageId and differ only in key.
        val body = { key: String -> SaveLifeosMessage(key, messageId) }
        // The intent is described with an empty key; the real key is supplied per attempt.
        return writes.accept(
            TelegramIntent(ACTION, "$PATH ${contractJson.encodeToString(SaveLifeosMessage.serializer(), body(""))}"),
            TelegramKeyHold.whileUnclear { it.state == TelegramOutgoingState.Uncertain }
        ) { key ->
            api.send(
                Endpoint(
                    HTTPMethod.Post,
                    PATH,
                    TelegramOutgoing.serializer(),
                    body = RequestBody.Json(
                        contractJson.encodeToString(SaveLifeosMessage.serializer(), body(key)).encodeToByteArray()
                    )
                )
            )
        }
    }

    private companion object {
        /**
         * PATH appears in both the intent text and the endpoint, so changing it changes both.
         */
        const val PATH = "/telegram/saved/lifeos-messages"
        const val ACTION = "saved_export"
    }
}
