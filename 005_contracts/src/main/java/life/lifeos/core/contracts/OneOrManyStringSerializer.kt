/*
 * Decodes a JSON value that is either one string or an array of strings into a list of strings. It
 * always encodes the value back as an array. Decoders for formats other than JSON use the plain
 * list serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Строка ИЛИ массив строк — оба валидны; одиночная строка читается как
 * список из одного элемента.
 */
object OneOrManyStringSerializer : KSerializer<List<String>> {
    private val list = ListSerializer(String.serializer())
    override val descriptor: SerialDescriptor = list.descriptor

    override fun deserialize(decoder: Decoder): List<String> {
        // Only a JsonDecoder exposes the raw element, so other formats must supply a real list and
        // get no single-string shortcut.
        val json = decoder as? JsonDecoder ?: return list.deserialize(decoder)
        val element = json.decodeJsonElement()
        // A number or boolean primitive is accepted as its text, and JSON null is rejected. For
        // example, "a" gives ["a"] and ["a","b"] stays unchanged.
        return when (element) {
            is JsonArray -> element.map {
                (it as? JsonPrimitive)?.contentOrNull
                    ?: throw SerializationException("ожидалась строка")
            }
            is JsonPrimitive -> listOf(
                element.contentOrNull ?: throw SerializationException("ожидалась строка"),
            )
            else -> throw SerializationException("ожидалась строка или массив строк")
        }
    }

    override fun serialize(encoder: Encoder, value: List<String>) = list.serialize(encoder, value)
}
