package life.lifeos.core.network

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonElement

import life.lifeos.core.contracts.contractJson
import life.lifeos.core.contracts.strictContractJson
import life.lifeos.core.observability.Logger

/**
 * Interprets wire responses into typed values: failure mapping and body decoding. Decoding
 * is strict first; when the strict decode rejects the body, the same text is decoded leniently
 * with artifact repair, and the repairs taken are reported on the logger.
 */
object ResponseInterpreter {
    /** The typed error for a failure response. See [ApiError.from]. */
    fun failure(response: HTTPResponse): ApiError = ApiError.from(response)

    /** Decodes the response body into the endpoint's [Response]. */
    fun <Response> decode(decoder: DeserializationStrategy<Response>, response: HTTPResponse, logger: Logger): Response {
        // Matching is by serial name, not serializer identity. A NoContent endpoint returns
        // without reading the body, so an empty body never reaches the JSON decoder.
        if (decoder.descriptor.serialName == NoContent.serializer().descriptor.serialName) {
            @Suppress("UNCHECKED_CAST")
            return NoContent as Response
        }
        val text = response.body.decodeToString()
        return try {
            strictContractJson.decodeFromString(decoder, text)
        } catch (error: IllegalArgumentException) {
            // The strict error is the one reported. The type name is cut to its last segment, so
            // "a.b.Profile" becomes "Profile".
            lenient(decoder, text, logger) ?: throw ApiError.Decoding.of(
                decoder.descriptor.serialName.substringAfterLast('.'),
                error,
            )
        }
    }

    private fun <Response> lenient(
        decoder: DeserializationStrategy<Response>,
        text: String,
        logger: Logger,
    ): Response? {
        val tree = try {
            contractJson.parseToJsonElement(text)
        } catch (error: IllegalArgumentException) {
            // Unparseable text yields null, so the caller throws the strict error.
            return null
        }
        val repair = ArtifactRepair()
        val repaired = repair.walk(tree)
        return try {
            val value = contractJson.decodeFromJsonElement(decoder, repaired)
            // Repairs are logged only when the repaired tree decodes; a failed lenient decode logs
            // nothing.
            repair.report(logger)
            value
        } catch (error: IllegalArgumentException) {
            null
        }
    }
}
