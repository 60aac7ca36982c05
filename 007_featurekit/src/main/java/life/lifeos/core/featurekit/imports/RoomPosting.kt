package life.lifeos.core.featurekit.imports

import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.network.ApiError

/**
 * Posts messages into a room, returning the error that stopped it, or null on success.
 */
interface RoomPosting {
    /**
     * A non-null error may follow messages already posted.
     */
    suspend fun post(roomId: String, messages: List<SendRoomMessage>): ApiError?
}
