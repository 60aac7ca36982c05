/*
 * Calls the model's reload, exactly as reloadTasks does.
 */
package life.lifeos.feature.tasks.board

suspend fun reloadTasksFromEmpty(model: TasksModel) = model.reload()
