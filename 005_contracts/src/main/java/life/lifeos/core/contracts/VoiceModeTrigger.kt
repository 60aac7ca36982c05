/*
 * Models what started a voice session as an open set: six fixed objects each carry their wire
 * string in raw, and Unknown keeps any other string. The annotated serializer decodes with of and
 * encodes with raw, so of(s).raw always equals s.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** What started a voice session.
 *  Wire format: an open string; unrecognized values are kept as [Unknown]. */
@Serializable(with = VoiceModeTriggerSerializer::class)
public sealed interface VoiceModeTrigger {
    public val raw: String

    public data object Button : VoiceModeTrigger { override val raw get() = "button" }
    public data object Intent : VoiceModeTrigger { override val raw get() = "intent" }
    public data object Shortcut : VoiceModeTrigger { override val raw get() = "shortcut" }
    public data object Tile : VoiceModeTrigger { override val raw get() = "tile" }
    public data object Hotkey : VoiceModeTrigger { override val raw get() = "hotkey" }
    public data object WakeWord : VoiceModeTrigger { override val raw get() = "wake_word" }
    public data class Unknown(override val raw: String) : VoiceModeTrigger

    public companion object {
        /**
         * of recognizes only the objects listed here; any other string decodes as Unknown.
         */
        public val known: List<VoiceModeTrigger> = listOf(Button, Intent, Shortcut, Tile, Hotkey, WakeWord)

        /**
         * Matching is exact and case-sensitive: of("tile") gives Tile, while of("Tile") gives
         * Unknown("Tile").
         */
        public fun of(raw: String): VoiceModeTrigger = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
