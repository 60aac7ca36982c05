/*
 * Navigation target for one task execution within a given room.
 */
package life.lifeos.core.navigation

data class TaskRoute(val roomId: String, val executionId: String) : Route
