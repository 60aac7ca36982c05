/*
 * Route keyed by roomId; two routes with the same id are equal.
 */
package life.lifeos.core.navigation

data class RoomDetailsRoute(
    val roomId: String,
) : Route
