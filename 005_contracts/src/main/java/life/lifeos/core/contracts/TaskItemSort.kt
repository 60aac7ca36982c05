/*
 * Task sort orders form an open set: four fixed objects, plus Unknown, which holds any other raw
 * string. The of function maps a string to one of them.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Sort order for task items; unrecognised values are kept as [Unknown]. */
@Serializable(with = TaskItemSortSerializer::class)
sealed interface TaskItemSort {
    val raw: String

    data object Updated : TaskItemSort { override val raw = "updated" }
    data object Created : TaskItemSort { override val raw = "created" }
    data object Priority : TaskItemSort { override val raw = "priority" }
    data object Due : TaskItemSort { override val raw = "due" }
    data class Unknown(override val raw: String) : TaskItemSort

    companion object {
        /**
         * A new fixed sort must be added to this list, or of turns its string into Unknown.
         */
        val known: List<TaskItemSort> = listOf(Updated, Created, Priority, Due)
        /**
         * Matching is exact and case-sensitive, so "Due" gives Unknown("Due"), not Due.
         */
        fun of(raw: String): TaskItemSort = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
