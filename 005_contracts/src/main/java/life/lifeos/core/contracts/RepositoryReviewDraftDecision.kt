/*
 * Models a review decision as three known wire strings plus an Unknown case, so the of lookup
 * keeps unrecognised strings instead of rejecting them.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RepositoryReviewDraftDecisionSerializer::class)
sealed interface RepositoryReviewDraftDecision {
    val raw: String

    data object Comment : RepositoryReviewDraftDecision {
        override val raw = "comment"
    }

    data object Approve : RepositoryReviewDraftDecision {
        override val raw = "approve"
    }

    data object RequestChanges : RepositoryReviewDraftDecision {
        override val raw = "request_changes"
    }

    data class Unknown(override val raw: String) : RepositoryReviewDraftDecision

    companion object {
        /**
         * The raw values here are distinct, so the list order does not change what of returns.
         */
        val known: List<RepositoryReviewDraftDecision> = listOf(Comment, Approve, RequestChanges)

        /**
         * Matching is exact and case-sensitive: "approve" gives Approve, while "APPROVE" gives
         * Unknown("APPROVE").
         */
        fun of(raw: String): RepositoryReviewDraftDecision = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
