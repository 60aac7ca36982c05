package life.lifeos.feature.conversation.header

import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.RoomDetailsRoute
import life.lifeos.core.navigation.RoutePresentation

/**
 * Opens the room card as a sheet on regular widths and pushes it otherwise.
 */
internal fun Navigator.openRoomCard(roomId: String, regular: Boolean) {
    // Regular widths present a sheet; every other width pushes the route.
    show(RoomDetailsRoute(roomId), if (regular) RoutePresentation.Sheet else RoutePresentation.Push)
}
