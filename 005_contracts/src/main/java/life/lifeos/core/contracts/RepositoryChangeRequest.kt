/*
 * Holds one repository change request as a kotlinx.serialization data class, with every property
 * bound to a fixed JSON key through SerialName, and carrying its author, reviewers, branches,
 * merge policy, queue and revision.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without defaults, such as draft, id, number and state, must be present when decoding
 * or decoding fails. Under the default Json setting, defaulted nulls are left out of the output
 * unless marked EncodeDefault. For example, with body and nativeState both null, the output has
 * "body": null but no nativeState key.
 */
@Serializable
data class RepositoryChangeRequest(
    @SerialName("actorAccountGeneration") val actorAccountGeneration: Long? = null,
    @SerialName("actorAccountId") val actorAccountId: String? = null,
    @SerialName("actorCapabilities") val actorCapabilities: List<RepositoryCapability>? = null,
    @SerialName("author") @EncodeDefault val author: RepositoryActor? = null,
    @SerialName("body") @EncodeDefault val body: String? = null,
    @SerialName("draft") val draft: Boolean,
    @SerialName("id") val id: String,
    @SerialName("mergeCommit") @EncodeDefault val mergeCommit: String? = null,
    @SerialName("mergePolicy") val mergePolicy: RepositoryMergePolicy,
    @SerialName("nativeState") val nativeState: String? = null,
    @SerialName("nativeUrl") val nativeUrl: String,
    @SerialName("number") val number: Long,
    @SerialName("queue") val queue: RepositoryMergeQueue,
    @SerialName("reviewers") val reviewers: List<RepositoryActor>,
    @SerialName("revision") val revision: RepositoryDiffRevision,
    @SerialName("sourceBranch") val sourceBranch: String,
    @SerialName("sourceRepositoryId") val sourceRepositoryId: String,
    @SerialName("state") val state: String,
    @SerialName("targetBranch") val targetBranch: String,
    @SerialName("targetRepositoryId") val targetRepositoryId: String,
    @SerialName("title") val title: String,
    @SerialName("updatedAt") @EncodeDefault val updatedAt: String? = null
)
