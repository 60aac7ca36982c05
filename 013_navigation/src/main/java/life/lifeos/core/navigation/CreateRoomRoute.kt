/*
 * A Route whose kind selects creation of either a Group or a Channel room.
 */
package life.lifeos.core.navigation

data class CreateRoomRoute(val kind: CreateRoomKind) : Route
