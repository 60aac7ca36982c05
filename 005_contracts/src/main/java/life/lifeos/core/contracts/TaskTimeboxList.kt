/*
 * Holds TaskTimebox values, serialized under the JSON key "timeboxes".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaskTimeboxList(
    @SerialName("timeboxes")
    val timeboxes: List<TaskTimebox>,
)
