package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Каркас открытого wire-перечисления: неизвестный raw — не крэш, а
 * наблюдаемый вариант (`Unknown`).
 */
open class OpenEnumSerializer<T : Any>(
    serialName: String,
    private val decode: (String) -> T,
    private val rawOf: (T) -> String,
) : KSerializer<T> {
    /**
     * STRING kind makes the value a bare JSON string; the name gets a "life.lifeos." prefix.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("life.lifeos.$serialName", PrimitiveKind.STRING)

    /**
     * decode must map every string to a value, including unknown ones, or decoding fails.
     */
    override fun deserialize(decoder: Decoder): T = decode(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeString(rawOf(value))
}
