package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull

/**
 * Tolerant single-value codec, the sibling of [TolerantListSerializer].
 *
 * Identical to the wrapped serializer for non-JSON decoders and under
 * `strictContractJson`. Otherwise a JSON null decodes to null, and a value that
 * fails to decode is dropped (decoded as null) and reported through
 * `ContractDiagnostics.onDegraded`.
 */
class TolerantValueSerializer<T : Any>(private val value: KSerializer<T>) : KSerializer<T?> {
    override val descriptor: SerialDescriptor = value.descriptor.nullable

    override fun serialize(encoder: Encoder, value: T?) {
        // The wrapped serializer takes only non-null values, so null is encoded here directly.
        if (value == null) encoder.encodeNull() else encoder.encodeSerializableValue(this.value, value)
    }

    override fun deserialize(decoder: Decoder): T? {
        if (decoder !is JsonDecoder) return decoder.decodeSerializableValue(value) // non-JSON decoder: no tolerance
        if (decoder.json == strictContractJson) return decoder.decodeSerializableValue(value)
        val raw = decoder.decodeJsonElement()
        // An explicit null is a legal value, not a failure: it returns null without reaching the
        // wrapped serializer and reports nothing.
        if (raw is JsonNull) return null
        // Only IllegalArgumentException failures, which include SerializationException, are
        // dropped; other exceptions propagate.
        return try {
            decoder.json.decodeFromJsonElement(value, raw)
        } catch (failure: IllegalArgumentException) {
            ContractDiagnostics.onDegraded(
                value.descriptor.serialName,
                "property_dropped",
                failure::class.simpleName ?: "IllegalArgumentException",
            )
            null
        }
    }
}
