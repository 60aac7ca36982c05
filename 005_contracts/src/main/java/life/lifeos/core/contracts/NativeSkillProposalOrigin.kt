package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Origin lane recorded for a proposal.
 *
 * Custom [Serializable]: the wire form is exactly `"foreground"` or
 * `"background_review"`. Unknown raws round-trip verbatim via [Unknown].
 */
@Serializable(with = NativeSkillProposalOriginSerializer::class)
sealed interface NativeSkillProposalOrigin {
    val raw: String

    data object Foreground : NativeSkillProposalOrigin {
        override val raw: String = "foreground"
    }

    data object BackgroundReview : NativeSkillProposalOrigin {
        override val raw: String = "background_review"
    }

    /**
     * Holds the unrecognised raw so it encodes back verbatim.
     */
    data class Unknown(override val raw: String) : NativeSkillProposalOrigin

    companion object {
        val known: List<NativeSkillProposalOrigin> = listOf(Foreground, BackgroundReview)

        /**
         * Exact, case-sensitive match: "Foreground" becomes Unknown("Foreground"), while
         * "foreground" always yields the Foreground singleton.
         */
        fun of(raw: String): NativeSkillProposalOrigin =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
