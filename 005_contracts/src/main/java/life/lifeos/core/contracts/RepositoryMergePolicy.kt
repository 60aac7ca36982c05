package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One-shot read of a repository's merge policy.
 */
@Serializable
public data class RepositoryMergePolicy(
    @SerialName("actorBypass")
    val actorBypass: RepositoryMergePolicyActorBypass,
    @SerialName("checkedAt")
    val checkedAt: String,
    @SerialName("completeness")
    val completeness: RepositoryCompleteness,
    @SerialName("methods")
    val methods: List<RepositoryMergeMethod>,
    @SerialName("ready")
    val ready: Boolean,
    @SerialName("restrictions")
    val restrictions: List<RepositoryMergeRestriction>,
)
