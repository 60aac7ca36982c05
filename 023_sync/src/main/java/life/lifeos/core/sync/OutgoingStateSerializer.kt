/*
 * Turns an outgoing message state into one JSON element and reads it back, working only through
 * JSON encoders and decoders, so any other format fails at once. Writing builds the whole object
 * in memory before emitting it. Reading takes the whole element, checks its shape and maps the key
 * back to a case, throwing SerializationException on anything unexpected.
 */
package life.lifeos.core.sync

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** `OutgoingMessage.State` пишется JSON-объектом с одним ключом — названием
 *  случая; у `Refused` внутри лежит `code`, у остальных — пустой объект. */
object OutgoingStateSerializer : KSerializer<OutgoingMessage.State> {
    /**
     * The shape is borrowed from JsonObject because the value always travels as a raw JSON
     * element, not field by field.
     */
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun serialize(encoder: Encoder, value: OutgoingMessage.State) {
        val json = encoder as? JsonEncoder
            ?: throw SerializationException("OutgoingMessage.State пишется только в JSON")
        val (case, body) = when (value) {
            OutgoingMessage.State.Sending -> "sending" to JsonObject(emptyMap())
            is OutgoingMessage.State.Refused ->
                "refused" to JsonObject(mapOf("code" to JsonPrimitive(value.code)))
            OutgoingMessage.State.Uncertain -> "uncertain" to JsonObject(emptyMap())
            OutgoingMessage.State.Stalled -> "stalled" to JsonObject(emptyMap())
        }
        // For example, Refused("x") is written as {"refused":{"code":"x"}}.
        json.encodeJsonElement(JsonObject(mapOf(case to body)))
    }

    override fun deserialize(decoder: Decoder): OutgoingMessage.State {
        val json = decoder as? JsonDecoder
            ?: throw SerializationException("OutgoingMessage.State читается только из JSON")
        val element = json.decodeJsonElement() as? JsonObject
            ?: throw SerializationException("ожидался объект случая")
        // singleOrNull rejects both an empty object and one with two keys, such as
        // {"sending":{},"stalled":{}}.
        val entry = element.entries.singleOrNull()
            ?: throw SerializationException("ожидался один случай")
        // Bodies are read only for refused, so {"sending":{"x":1}} still decodes as Sending, while
        // a refused body whose code is missing or JSON null throws.
        return when (entry.key) {
            "sending" -> OutgoingMessage.State.Sending
            "refused" -> OutgoingMessage.State.Refused(
                ((entry.value as? JsonObject)?.get("code") as? JsonPrimitive)?.contentOrNull
                    ?: throw SerializationException("у refused нет code"),
            )
            "uncertain" -> OutgoingMessage.State.Uncertain
            "stalled" -> OutgoingMessage.State.Stalled
            else -> throw SerializationException("неизвестный случай ${entry.key}")
        }
    }
}
