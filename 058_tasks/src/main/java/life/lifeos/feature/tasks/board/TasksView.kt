package life.lifeos.feature.tasks.board

import life.lifeos.core.featurekit.TaskViewBlock
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * One selectable view on the shared tasks page.
 *
 * `offered(...)` orders built-ins and contributions together by their one
 * `order`, so a contribution slots into place.
 */
sealed interface TasksView {
    val id: String
    val title: StringKey
    val order: Int

    /** The flat list view. */
    data object All : TasksView {
        override val id = "all"
        override val title = StringKeys.tasksFilterAll
        override val order = 0
    }

    /** The board view. */
    data object Kanban : TasksView {
        override val id = "kanban"
        override val title = StringKeys.nativeTasksBoardKanban
        /**
         * A contribution with order 1 to 29 lands between All and Kanban; a negative order sorts
         * before All.
         */
        override val order = 30
    }

    /** A view block a module contributed. */
    class Contributed(val block: TaskViewBlock) : TasksView {
        override val id = block.id
        override val title = block.title
        override val order = block.order
    }

    /**
     * sortedBy is stable, so on equal order All and Kanban stay ahead of contributions, which keep
     * their given order.
     */
    companion object {
        /** Everything the user can switch to, in their displayed order. */
        fun offered(blocks: List<TaskViewBlock>): List<TasksView> =
            (listOf(All, Kanban) + blocks.map(::Contributed)).sortedBy { it.order }
    }
}
