/*
 * Serializable review submission: body text, inline comments, a decision, a number, an optional
 * pending review id and a diff revision, each under a JSON key matching its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The decision uses its own serializer; pendingReviewId may be missing when decoding and then
 * becomes null.
 */
@Serializable
public data class RepositorySubmitReview(
    @SerialName("body")
    public val body: String,
    @SerialName("comments")
    public val comments: List<RepositoryReviewComment>,
    @SerialName("decision")
    @Serializable(with = RepositoryReviewDraftDecisionSerializer::class)
    public val decision: RepositoryReviewDraftDecision,
    @SerialName("number")
    public val number: Long,
    @SerialName("pendingReviewId")
    public val pendingReviewId: String? = null,
    @SerialName("revision")
    public val revision: RepositoryDiffRevision,
)
