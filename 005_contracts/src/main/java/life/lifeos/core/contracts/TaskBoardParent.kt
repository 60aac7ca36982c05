/*
 * Serializable record naming a task board's parent by its id, kind and title.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TaskBoardParent(
    val id: String,
    val kind: String,
    val title: String,
)
