package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Configured board columns.
 */
@Serializable
data class TaskBoardColumns(@SerialName("columns") val columns: List<TaskBoardColumn>)
