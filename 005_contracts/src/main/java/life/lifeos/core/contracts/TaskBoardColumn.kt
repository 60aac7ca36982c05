package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A configured board column, bucketed into a [TaskStatusGroup].
 */
@Serializable
data class TaskBoardColumn(
    @SerialName("group") val group: TaskStatusGroup,
    @SerialName("id") val id: String,
    @SerialName("name") val name: String,
)
