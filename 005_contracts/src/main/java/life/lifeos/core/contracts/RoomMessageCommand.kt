/*
 * Serializable record of one command's id and status; code and output default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RoomMessageCommand(
    val code: String? = null,
    val commandId: String,
    val output: String? = null,
    val status: TaskProposalStatus,
)
