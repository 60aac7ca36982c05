package life.lifeos.feature.roomdetails.artifact

import life.lifeos.core.featurekit.AppServices
import life.lifeos.feature.roomdetails.model.AppRoomDetailsServices
import life.lifeos.feature.roomdetails.model.RoomDetailsServices

/**
 * Room surface services backed by the app services; the room details
 * members are handed to [AppRoomDetailsServices].
 */
internal class AppRoomSurfaceServices(private val services: AppServices) :
    RoomSurfaceServices, RoomDetailsServices by AppRoomDetailsServices(services) {

    /**
     * Forgetting a room clears it from the room list, then from the timelines, so both stop
     * holding it.
     */
    override suspend fun forget(roomId: String) {
        services.rooms.forget(roomId)
        services.timelines.departed(roomId)
    }
}
