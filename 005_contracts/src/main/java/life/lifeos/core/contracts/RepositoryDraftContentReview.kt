/*
 * Wraps a repository review draft as the draft-content variant the union serializer registers
 * under the tag "review".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryDraftContentReview(
    @SerialName("review")
    public val review: RepositoryReviewDraft,
) : RepositoryDraftContent
