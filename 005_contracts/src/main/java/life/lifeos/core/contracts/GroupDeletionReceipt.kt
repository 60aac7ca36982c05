package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Receipt for the deletion of a group room. */
@Serializable
data class GroupDeletionReceipt(
    val roomId: String,
)
