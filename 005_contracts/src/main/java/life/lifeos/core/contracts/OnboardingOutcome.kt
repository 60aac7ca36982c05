package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = OnboardingOutcomeSerializer::class)
sealed interface OnboardingOutcome {
    val raw: String

    /** Reached the end of the flow. */
    data object Completed : OnboardingOutcome {
        override val raw: String = "completed"
    }

    /** User bailed out before completion. */
    data object Skipped : OnboardingOutcome {
        override val raw: String = "skipped"
    }

    /** Outcome not among the known ones; keeps its raw value. */
    data class Unknown(override val raw: String) : OnboardingOutcome

    companion object {
        /**
         * A new object must be listed here, or of never returns it.
         */
        val known: List<OnboardingOutcome> = listOf(Completed, Skipped)
        /**
         * Exact, case-sensitive match, so "Completed" becomes Unknown("Completed") rather than
         * Completed.
         */
        fun of(raw: String): OnboardingOutcome = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
