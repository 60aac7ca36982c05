/*
 * Resets the task board by calling the model's reset once.
 */
package life.lifeos.feature.tasks.board

suspend fun resetTasks(model: TasksModel) = model.reset()
