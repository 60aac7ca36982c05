package life.lifeos.core.voicemode

import kotlinx.serialization.SerializationException
import life.lifeos.core.contracts.VoiceModePick
import life.lifeos.core.contracts.VoiceModePickKind
import life.lifeos.core.contracts.contractJson

// A parsed pick, or a flag that the raw value could not be used.
data class VoicePickRead(
    val pick: VoiceModePick?,
    val unreadable: Boolean = false,
) {
    companion object {
        // Everything past this point trusts these fields to be usable, so an
        // unusable value must stop here.
        fun of(raw: String?): VoicePickRead {
            // Null or blank input means there is no pick, which is not the same as unreadable.
            if (raw.isNullOrBlank()) return VoicePickRead(null)
            val parsed = try {
                contractJson.decodeFromString(VoiceModePick.serializer(), raw)
            } catch (e: SerializationException) {
                // Decode failures become an unreadable result instead of escaping to the caller.
                return VoicePickRead(null, true)
            } catch (e: IllegalArgumentException) {
                return VoicePickRead(null, true)
            }
            // max must be between 1 and 10 inclusive. 0.5 and 11 are rejected, and 2.7 passes and
            // gives a limit of 2.
            val usable = parsed.id.isNotBlank() &&
                parsed.roomId.isNotBlank() &&
                parsed.kind !is VoiceModePickKind.Unknown &&
                parsed.max >= 1.0 &&
                parsed.max <= 10.0
            return if (usable) VoicePickRead(parsed) else VoicePickRead(null, true)
        }
    }
}
