/*
 * Represents a voice gender as an open set: Male and Female, plus Unknown, which carries any other
 * raw string unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = VoiceModeVoiceOptionGenderSerializer::class)
sealed interface VoiceModeVoiceOptionGender {
    val raw: String
    data object Male : VoiceModeVoiceOptionGender { override val raw = "male" }
    data object Female : VoiceModeVoiceOptionGender { override val raw = "female" }
    data class Unknown(override val raw: String) : VoiceModeVoiceOptionGender

    companion object {
        val known: List<VoiceModeVoiceOptionGender> = listOf(Male, Female)
        /**
         * The match on raw is exact and case-sensitive: "female" yields Female, but "Female"
         * yields Unknown("Female").
         */
        fun of(raw: String): VoiceModeVoiceOptionGender =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
