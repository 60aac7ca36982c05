/*
 * Fetches and updates the account's AI-data consent through the API client and turns each JSON
 * reply into an AiConsentRemote. read sends a GET and write sends a PUT with a "granted" flag;
 * both replies go through parse. parse needs a bare boolean "granted" and reads an optional
 * instant "decidedAt" and an optional "text". Consent counts as granted only when a decision time
 * also parses.
 */
package life.lifeos.core.featurekit.consent

import java.time.Instant
import java.time.format.DateTimeParseException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/**
 * Reads and writes the AI-data consent. The request body is encoded with
 * [contractJson] and the response is decoded by field.
 */
class AiConsentApi(private val client: ApiClient) : AiConsentRemoteApi {

    override suspend fun read(): AiConsentRemote =
        parse(client.send(Endpoint(HTTPMethod.Get, PATH, JsonObject.serializer(), emptyList())))

    override suspend fun write(granted: Boolean): AiConsentRemote =
        parse(
            client.send(
                Endpoint(
                    method = HTTPMethod.Put,
                    path = PATH,
                    decoder = JsonObject.serializer(),
                    body = RequestBody.Json(
                        contractJson.encodeToString(
                            JsonObject.serializer(),
                            buildJsonObject { put("granted", granted) },
                        ).encodeToByteArray(),
                    ),
                ),
            ),
        )

    companion object {
        private const val PATH = "/account/ai-consent"
        private const val TEXT_LIMIT = 2000

        fun parse(root: JsonObject): AiConsentRemote {
            // A JSON string such as "true" is rejected, not coerced; a missing or non-boolean
            // value throws ApiError.Decoding.
            val granted = (root["granted"] as? JsonPrimitive)
                ?.takeUnless { it.isString }
                ?.booleanOrNull
                ?: throw ApiError.Decoding("AiDataConsent", "granted")
            val decidedAt = root["decidedAt"]?.string()?.let(::instant)
            // Text that is blank after trimming, or longer than 2000 characters (2001 gives null),
            // is dropped.
            val consentText = root["text"]?.string()
                ?.trim()
                ?.takeIf { it.isNotEmpty() && it.length <= TEXT_LIMIT }
            // A reply with granted true but a missing or unreadable decidedAt gives a record that
            // is not granted.
            return AiConsentRemote(
                record = AiConsentRecord(
                    granted = granted && decidedAt != null,
                    decidedAt = decidedAt,
                ),
                text = consentText,
            )
        }

        // Numbers, booleans, objects and arrays give null; only JSON strings yield content.
        private fun JsonElement.string(): String? =
            (this as? JsonPrimitive)?.takeIf { it.isString }?.content

        // A bad timestamp becomes null instead of throwing, which then clears granted.
        private fun instant(value: String): Instant? =
            try {
                Instant.parse(value)
            } catch (unreadable: DateTimeParseException) {
                null
            }
    }
}
