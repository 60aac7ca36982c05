/*
 * Decodes a JSON artifact payload and reports why it fell back instead of throwing. Decoding runs
 * in a fixed order: parse the bytes, read the schema version, compare it with the caller's
 * maximum, then deserialize. Any failure becomes a Fallback carrying the version reached so far.
 */
package life.lifeos.core.artifacts

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import life.lifeos.core.contracts.contractJson

object StructuredPayload {
    fun <Payload> decode(
        serializer: DeserializationStrategy<Payload>,
        data: ByteArray,
        maxSchemaVersion: Int,
    ): Outcome<Payload> {
        val root = parse(data) as? JsonObject
            ?: return Outcome.Fallback(FallbackReason.PayloadInvalid, schemaVersion = 1)
        // A missing or null version counts as 1, while a bad one falls back reporting 1. For
        // example, `"schemaVersion":"2"` is a string, so it gives PayloadInvalid with 1.
        val version = schemaVersion(root) ?: return Outcome.Fallback(FallbackReason.PayloadInvalid, schemaVersion = 1)
        // With maxSchemaVersion 2, `"schemaVersion":3` gives SchemaTooNew reporting 3.
        if (version > maxSchemaVersion) return Outcome.Fallback(FallbackReason.SchemaTooNew, version)
        return try {
            Outcome.Decoded(contractJson.decodeFromJsonElement(serializer, root))
        } catch (_: IllegalArgumentException) {
            Outcome.Fallback(FallbackReason.PayloadInvalid, version)
        }
    }

    sealed interface Outcome<out Payload> {
        data class Decoded<Payload>(val payload: Payload) : Outcome<Payload>
        data class Fallback(val reason: FallbackReason, val schemaVersion: Int) : Outcome<Nothing>
    }

    private fun parse(data: ByteArray): JsonElement? = try {
        contractJson.parseToJsonElement(data.decodeToString())
    } catch (_: IllegalArgumentException) {
        null
    }

    private fun schemaVersion(root: JsonObject): Int? {
        val version = root["schemaVersion"] ?: return 1
        if (version is JsonNull) return 1
        val primitive = version as? JsonPrimitive ?: return null
        if (primitive.isString) return null
        // A non-integer number such as 2.5 gives null, which the caller treats as PayloadInvalid.
        return primitive.intOrNull
    }
}
