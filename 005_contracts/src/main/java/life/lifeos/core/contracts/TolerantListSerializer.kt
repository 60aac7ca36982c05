package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray

/**
 * Tolerant element codec for lists.
 *
 * Identical to a plain `ListSerializer` when encoding, for non-JSON decoders and
 * under `strictContractJson`. Otherwise it decodes element by element: an element
 * that fails to decode is replaced by the substitute from [UnreadableElements]
 * or, when there is none, dropped. Each such outcome is reported through
 * `ContractDiagnostics.onDegraded`.
 *
 * Survivors keep their wire order.
 */
class TolerantListSerializer<T>(private val element: KSerializer<T>) : KSerializer<List<T>> {
    private val strict = ListSerializer(element)

    // Always the strict list's descriptor: tolerance changes the decode's
    // outcome for a bad element, never the wire shape.
    override val descriptor: SerialDescriptor = strict.descriptor

    override fun serialize(encoder: Encoder, value: List<T>) = strict.serialize(encoder, value)

    override fun deserialize(decoder: Decoder): List<T> {
        if (decoder !is JsonDecoder) return strict.deserialize(decoder) // non-JSON decoder: no tolerance
        if (decoder.json == strictContractJson) return strict.deserialize(decoder)
        // Reading the whole array as one JsonElement first lets a bad element fail on its own
        // instead of aborting the decode. mapNotNull also drops an element that decodes to null
        // when T is nullable.
        return decoder.decodeJsonElement().jsonArray.mapNotNull { raw -> read(decoder, raw) }
    }

    /**
     * Decodes one element; on failure returns its substitute (or null to drop it)
     * and reports the outcome.
     */
    private fun read(decoder: JsonDecoder, raw: JsonElement): T? = try {
        // Uses the decoder's own Json, so its configuration applies to each element.
        decoder.json.decodeFromJsonElement(element, raw)
    } catch (failure: IllegalArgumentException) {
        val substitute = UnreadableElements.substitute(element, raw)
        ContractDiagnostics.onDegraded(
            element.descriptor.serialName,
            if (substitute == null) "element_skipped" else "element_substituted",
            failure::class.simpleName ?: "IllegalArgumentException",
        )
        substitute
    }
}
