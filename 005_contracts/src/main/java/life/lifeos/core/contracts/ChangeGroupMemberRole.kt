/*
 * Serializable request that sets a person's group member role under a client request id; no field
 * has a default, so decoding needs all three.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChangeGroupMemberRole(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("personId")
    val personId: String,
    @SerialName("role")
    val role: GroupMemberRole,
)
