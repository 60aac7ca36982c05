package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Request carrying a replacement [RepositoryReviewDraft] together with the revision the caller
 * expects it to replace.
 */
@Serializable
data class PutRepositoryReviewDraft(
    val draft: RepositoryReviewDraft,
    val expectedRevision: Long,
)
