/*
 * Serializable snapshot of a review being drafted: body, inline comments, decision, the target
 * diff revision and an optional account scope.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryReviewDraft(
    @EncodeDefault val accountGeneration: Long? = null,
    @EncodeDefault val accountId: String? = null,
    val body: String,
    val comments: List<RepositoryReviewComment>,
    val decision: RepositoryReviewDraftDecision,
    val diffRevision: RepositoryDiffRevision,
    val revision: Long,
)
