/*
 * Converts values of T to and from a JSON object tagged under the discriminator key. Reading picks
 * the first variant whose tag equals that key's content. Writing picks the first variant whose
 * matches accepts the value, then merges its tag into the fields it encodes. The unknown and
 * unknownRaw pair lets a fallback value keep its source element, so serialize writes it back
 * unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Основа для объединений с дискриминатором. Если элемент не объект, тег неизвестен
 * или разбор варианта упал, читающий получает результат `unknown`; о сбое разбора
 * сообщается через [ContractDiagnostics.onDegraded]. Запись — в строгом режиме:
 * без подходящего варианта бросается исключение.
 */
open class DiscriminatedUnionSerializer<T : Any>(
    serialName: String,
    private val discriminator: String,
    private val variants: List<UnionVariant<T>>,
    private val unknown: (JsonElement) -> T,
    private val unknownRaw: (T) -> JsonElement?,
) : KSerializer<T> {

    /**
     * The serial name gets a prefix, so "Foo" becomes "life.lifeos.Foo", and that full name is
     * what diagnostics report.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("life.lifeos.$serialName")

    override fun deserialize(decoder: Decoder): T {
        val json = decoder as? JsonDecoder
            ?: throw SerializationException("$descriptor читается только из JSON")
        val element = json.decodeJsonElement()
        val obj = element as? JsonObject ?: return unknown(element)
        // A missing key, an array or object value, or a JSON null all yield a null tag.
        val tag = (obj[discriminator] as? JsonPrimitive)?.contentOrNull
        val variant = variants.firstOrNull { it.tag == tag } ?: return unknown(element)
        return try {
            variant.decode(json, obj)
        } catch (failure: Exception) {
            // Only the exception's class name is reported, not its message; an anonymous exception
            // class falls back to "Exception".
            ContractDiagnostics.onDegraded(descriptor.serialName, variant.tag, failure::class.simpleName ?: "Exception")
            unknown(element)
        }
    }

    override fun serialize(encoder: Encoder, value: T) {
        val json = encoder as? JsonEncoder
            ?: throw SerializationException("$descriptor пишется только в JSON")
        // This check comes first so that a preserved unknown value is written back as it was,
        // skipping variant matching and the strict failure.
        val raw = unknownRaw(value)
        if (raw != null) {
            json.encodeJsonElement(raw)
            return
        }
        val variant = variants.firstOrNull { it.matches(value) }
            ?: throw SerializationException("нет варианта для $value")
        val fields = variant.encode(json, value)
        // The discriminator pair is added last, so it replaces any field of the same name that the
        // variant produced.
        json.encodeJsonElement(JsonObject(fields + (discriminator to JsonPrimitive(variant.tag))))
    }
}
