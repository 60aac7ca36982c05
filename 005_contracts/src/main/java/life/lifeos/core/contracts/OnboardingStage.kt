/*
 * Models onboarding stages as an open set: three known objects plus Unknown, which keeps any
 * unmatched raw string, so of never fails and the original text survives.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = OnboardingStageSerializer::class)
sealed interface OnboardingStage {
    val raw: String

    data object Transfer : OnboardingStage {
        override val raw: String = "transfer"
    }

    data object Consent : OnboardingStage {
        override val raw: String = "consent"
    }

    data object Chat : OnboardingStage {
        override val raw: String = "chat"
    }

    /** Stage not among the known ones; keeps its raw value. */
    data class Unknown(override val raw: String) : OnboardingStage

    companion object {
        val known: List<OnboardingStage> = listOf(Transfer, Consent, Chat)
        /**
         * Compares raw exactly against each entry of known in order; for example "chat" yields
         * Chat, while "Chat" yields Unknown("Chat").
         */
        fun of(raw: String): OnboardingStage = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
