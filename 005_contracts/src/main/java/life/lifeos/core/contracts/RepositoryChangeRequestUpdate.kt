/*
 * Serializable update payload for a repository change request: only number is required, and any
 * other field missing from the input decodes as null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The state field is encoded and decoded through RepositoryIssueUpdateStateSerializer, not its
 * type's default serializer.
 */
@Serializable
data class RepositoryChangeRequestUpdate(
    val body: String? = null,
    val draft: Boolean? = null,
    val expectedHead: String? = null,
    val number: Long,
    @Serializable(with = RepositoryIssueUpdateStateSerializer::class)
    val state: RepositoryIssueUpdateState? = null,
    val targetBranch: String? = null,
    val title: String? = null,
)
