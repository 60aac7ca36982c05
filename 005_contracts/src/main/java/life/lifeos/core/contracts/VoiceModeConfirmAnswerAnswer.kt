/*
 * Open set of confirmation answers: two fixed values plus a catch-all that keeps any other wire
 * string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = VoiceModeConfirmAnswerAnswerSerializer::class)
sealed interface VoiceModeConfirmAnswerAnswer {
    val raw: String

    data object Confirm : VoiceModeConfirmAnswerAnswer {
        override val raw: String = "confirm"
    }

    data object Correct : VoiceModeConfirmAnswerAnswer {
        override val raw: String = "correct"
    }

    data class Unknown(override val raw: String) : VoiceModeConfirmAnswerAnswer

    companion object {
        val known: List<VoiceModeConfirmAnswerAnswer> = listOf(Confirm, Correct)
        /**
         * Matches raw against the known values exactly; unmatched text such as "retry" becomes
         * Unknown("retry") instead of failing.
         */
        fun of(raw: String): VoiceModeConfirmAnswerAnswer =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
