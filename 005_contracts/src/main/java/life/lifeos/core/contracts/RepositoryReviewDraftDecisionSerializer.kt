/*
 * Serializes RepositoryReviewDraftDecision as its raw value and rebuilds decisions through
 * Companion.of when decoding.
 */
package life.lifeos.core.contracts

object RepositoryReviewDraftDecisionSerializer : OpenEnumSerializer<RepositoryReviewDraftDecision>(
    "RepositoryReviewDraftDecision",
    RepositoryReviewDraftDecision.Companion::of,
    { it.raw },
)
