/*
 * Turns a raw JSON string into a glasses display command, returning null instead of throwing when
 * the input is blank, not a JSON object, or incomplete. A command needs a non-blank id and a
 * recognised show value, and text is kept only for Show.Text.
 */
package life.lifeos.core.voicemode

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.contracts.contractJson

/** The agent's glasses display intent. */
data class VoiceGlassesCommand(
    val id: String,
    val show: Show,
    val text: String = "",
) {
    enum class Show(val raw: String) {
        Answer("answer"),
        Text("text"),
        None("none"),
    }

    companion object {
        const val ATTRIBUTE = "lifeos.voice.glasses"

        fun of(raw: String?): VoiceGlassesCommand? {
            if (raw.isNullOrBlank()) return null
            val obj = try {
                contractJson.parseToJsonElement(raw) as? JsonObject
            } catch (_: SerializationException) {
                return null
            } ?: return null

            // Content of a non-null primitive field, or null.
            fun value(key: String): String? = (obj[key] as? JsonPrimitive)
                ?.let { if (it is JsonNull) null else it.content }

            val id = value("id")?.takeIf { it.isNotBlank() } ?: return null
            // The show field must equal a raw value exactly and case-sensitively, so "Answer", a
            // missing field or a JSON null all give a null result.
            val show = Show.entries.firstOrNull { it.raw == value("show") } ?: return null
            val text = value("text").orEmpty()
            // A text command with blank text is rejected, while for answer or none any supplied
            // text is replaced by the empty string.
            if (show == Show.Text && text.isBlank()) return null
            return VoiceGlassesCommand(
                id = id,
                show = show,
                text = if (show == Show.Text) text else "",
            )
        }
    }
}
