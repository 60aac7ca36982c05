/*
 * Singleton target for the task list, mapped to /tasks.
 */
package life.lifeos.core.navigation

data object TasksRoute : Route
