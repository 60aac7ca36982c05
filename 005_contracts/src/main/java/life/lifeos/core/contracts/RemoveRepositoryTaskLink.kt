/*
 * Serializable payload pairing a required client request id with the revision the caller expects.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RemoveRepositoryTaskLink(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expectedRevision")
    val expectedRevision: Long
)
