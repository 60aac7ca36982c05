package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Replaces the whole RepositoryPolicy, carrying the revision the caller expects to replace.
@Serializable
data class UpdateRepositoryPolicy(
    @SerialName("expectedRevision") val expectedRevision: Long,
    @SerialName("policy") val policy: RepositoryPolicy
)
