/*
 * Serializable payload pairing an organization's id with its task boards and whether those boards
 * can be configured.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaskSourceOrganizationBoards(
    @SerialName("boards")
    val boards: List<TaskBoard>,
    @SerialName("canConfigure")
    val canConfigure: Boolean,
    @SerialName("organizationId")
    val organizationId: String,
)
