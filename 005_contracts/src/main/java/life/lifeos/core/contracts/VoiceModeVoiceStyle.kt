/*
 * Models voice styles as an open set: ten fixed objects each carry a wire string in raw, and any
 * other string becomes Unknown, which keeps its text. of maps a raw string to a style, and
 * encoding goes through VoiceModeVoiceStyleSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = VoiceModeVoiceStyleSerializer::class)
sealed interface VoiceModeVoiceStyle {
    /**
     * of compares this with ==, so matching is case-sensitive and "Neutral" yields
     * Unknown("Neutral").
     */
    val raw: String

    data object Neutral : VoiceModeVoiceStyle {
        override val raw: String = "neutral"
    }

    data object Friendly : VoiceModeVoiceStyle {
        override val raw: String = "friendly"
    }

    data object Formal : VoiceModeVoiceStyle {
        override val raw: String = "formal"
    }

    data object Narrator : VoiceModeVoiceStyle {
        override val raw: String = "narrator"
    }

    data object Support : VoiceModeVoiceStyle {
        override val raw: String = "support"
    }

    data object Sales : VoiceModeVoiceStyle {
        override val raw: String = "sales"
    }

    data object Casual : VoiceModeVoiceStyle {
        override val raw: String = "casual"
    }

    data object Whisper : VoiceModeVoiceStyle {
        override val raw: String = "whisper"
    }

    data object Good : VoiceModeVoiceStyle {
        override val raw: String = "good"
    }

    data object Strict : VoiceModeVoiceStyle {
        override val raw: String = "strict"
    }

    /**
     * Two Unknown values with the same raw are equal because this is a data class.
     */
    data class Unknown(override val raw: String) : VoiceModeVoiceStyle

    companion object {
        /**
         * Lists all ten objects; their raws are distinct, so the order does not change what of
         * returns, and of never builds an Unknown whose raw matches a listed style.
         */
        val known: List<VoiceModeVoiceStyle> = listOf(
            Casual,
            Support,
            Formal,
            Narrator,
            Sales,
            Neutral,
            Friendly,
            Good,
            Strict,
            Whisper,
        )

        // Falls back to Unknown so unrecognized values survive a round trip.
        fun of(raw: String): VoiceModeVoiceStyle =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
