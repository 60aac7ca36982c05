package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request to remove a repository publication, guarded by the expected revision. */
@Serializable
data class RemoveRepositoryPublication(
    @SerialName("clientRequestId")
    val clientRequestId: String? = null,
    @SerialName("expectedRevision")
    val expectedRevision: Long,
)
