/*
 * Bundles one task item with its comments page, field descriptors, transitions and optional
 * description into a single serializable value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TaskItemDetail(
    val comments: TaskCommentPage,
    @EncodeDefault val description: String? = null,
    val fields: List<TaskFieldDescriptor>,
    val item: TaskItem,
    val transitions: List<TaskTransition>,
)
