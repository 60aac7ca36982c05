/*
 * Reloads the task board by calling the model's reload once.
 */
package life.lifeos.feature.tasks.board

suspend fun reloadTasks(model: TasksModel) = model.reload()
