package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request to remove a repository OAuth registration, guarded by the expected generation. */
@Serializable
data class RemoveRepositoryOAuthRegistration(
    @SerialName("expectedGeneration")
    val expectedGeneration: Long,
)
