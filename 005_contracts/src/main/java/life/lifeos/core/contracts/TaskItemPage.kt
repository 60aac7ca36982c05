/*
 * One page of task items with a completion flag; nextCursor is written to the output even when it
 * is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TaskItemPage(
    val complete: Boolean,
    val items: List<TaskItem>,
    @EncodeDefault val nextCursor: String? = null,
)
