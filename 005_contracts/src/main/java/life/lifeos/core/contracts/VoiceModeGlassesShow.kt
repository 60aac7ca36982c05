/*
 * Models the voice-mode glasses display setting as an open set: three fixed values, plus Unknown,
 * which holds any other string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = VoiceModeGlassesShowSerializer::class)
sealed interface VoiceModeGlassesShow {
    val raw: String

    data object Answer : VoiceModeGlassesShow {
        override val raw: String = "answer"
    }

    data object Text : VoiceModeGlassesShow {
        override val raw: String = "text"
    }

    data object Absent : VoiceModeGlassesShow {
        override val raw: String = "none"
    }

    data class Unknown(override val raw: String) : VoiceModeGlassesShow

    companion object {
        val known: List<VoiceModeGlassesShow> =
            listOf(Answer, Text, Absent)

        /**
         * The match is exact and case-sensitive, so "TEXT" becomes Unknown("TEXT"), and its raw
         * value comes back unchanged.
         */
        fun of(raw: String): VoiceModeGlassesShow =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
