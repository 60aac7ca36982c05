/*
 * Serializable board task with id, status and title, where @EncodeDefault writes a missing
 * assignee as null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class AgentBoardTask(
    @EncodeDefault
    val assignee: String? = null,
    val id: String,
    val status: String,
    val title: String,
)
