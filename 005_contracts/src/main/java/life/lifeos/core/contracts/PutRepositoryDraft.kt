package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Request carrying a replacement [RepositoryDraft] together with the revision the caller
 * expects it to replace.
 */
@Serializable
data class PutRepositoryDraft(
    val draft: RepositoryDraft,
    val expectedRevision: Long,
)
