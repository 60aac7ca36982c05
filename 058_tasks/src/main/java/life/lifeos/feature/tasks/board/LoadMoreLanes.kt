/*
 * Asks the model to load more tasks for each listed group's lane.
 */
package life.lifeos.feature.tasks.board

import life.lifeos.feature.tasks.rules.TaskLaneGroup

suspend fun loadMoreLanes(more: List<TaskLaneGroup>, model: TasksModel) {
    // Each call finishes before the next starts, in list order; an empty list does nothing.
    more.forEach { model.loadMore(it.lane) }
}
