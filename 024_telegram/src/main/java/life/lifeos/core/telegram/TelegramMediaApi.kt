/*
 * Fetches and uploads Telegram media for one account over a shared ApiClient, bypassing the
 * client's typed decoding. Both calls use sendRaw: downloads hand back the raw HTTPResponse, and
 * uploads decode the response body into a TelegramUpload by hand.
 */
package life.lifeos.core.telegram

import kotlinx.serialization.SerializationException
import life.lifeos.core.contracts.TelegramUpload
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.OkHttpTransport
import life.lifeos.core.network.RequestBody

class TelegramMediaApi(
    private val client: ApiClient,
    private val account: TelegramAccount,
) {
    /**
     * Exposes the media path built from the key's raw value, so callers and bytes resolve the same
     * URL path.
     */
    fun path(key: TelegramMediaKey): String = account.path("/media/${key.raw}")

    /**
     * Accepts any content type and returns the response undecoded; the NoContent decoder only
     * fills the Endpoint's required slot.
     */
    suspend fun bytes(key: TelegramMediaKey): HTTPResponse = client.sendRaw(
        Endpoint(method = HTTPMethod.Get, path = path(key), decoder = NoContent.serializer(), accept = "*/*"),
    )

    suspend fun upload(
        file: TelegramUploadFile,
        clientRequestId: String,
        progress: ((Double) -> Unit)? = null,
    ): TelegramUpload {
        // Uses OkHttpTransport.uploadDeadline in place of the default timeout, and forwards the
        // optional progress callback to sendRaw.
        val response = client.sendRaw(
            Endpoint(
                method = HTTPMethod.Post,
                path = account.path("/uploads"),
                decoder = NoContent.serializer(),
                body = RequestBody.Multipart(file.form(clientRequestId)),
                headers = emptyMap(),
                timeout = OkHttpTransport.uploadDeadline,
            ),
            progress = progress,
        )
        return try {
            contractJson.decodeFromString(TelegramUpload.serializer(), response.body.decodeToString())
        } catch (caught: SerializationException) {
            // Decoding failures are rethrown as ApiError.Decoding tagged "TelegramUpload",
            // matching the error type the typed send path would produce.
            throw ApiError.Decoding.of("TelegramUpload", caught)
        }
    }
}
