package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Group member role receipt.
 */
@Serializable
data class GroupMemberRoleReceipt(
    val personId: String,
    val role: GroupMemberRole,
    val roomId: String,
)
