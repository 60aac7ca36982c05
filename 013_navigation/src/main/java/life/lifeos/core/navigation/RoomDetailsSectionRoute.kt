/*
 * Route that pairs a roomId with one RoomDetailsSection; both fields decide equality.
 */
package life.lifeos.core.navigation

data class RoomDetailsSectionRoute(
    val roomId: String,
    val section: RoomDetailsSection,
) : Route
