/*
 * Extends the room details services with a way to forget a room.
 */
package life.lifeos.feature.roomdetails.artifact

import life.lifeos.feature.roomdetails.model.RoomDetailsServices

internal interface RoomSurfaceServices : RoomDetailsServices {
    suspend fun forget(roomId: String)
}
