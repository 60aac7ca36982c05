/*
 * Asks the model to load more tasks for one group's lane.
 */
package life.lifeos.feature.tasks.board

import life.lifeos.feature.tasks.rules.TaskLaneGroup

suspend fun loadLaneMore(model: TasksModel, group: TaskLaneGroup) = model.loadMore(group.lane)
