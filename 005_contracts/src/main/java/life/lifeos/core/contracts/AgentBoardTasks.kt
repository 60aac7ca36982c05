/*
 * Serializable wrapper that carries a list of board tasks under the serialized name "tasks".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentBoardTasks(@SerialName("tasks") val tasks: List<AgentBoardTask>)
