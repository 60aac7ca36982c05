/*
 * Serializable snapshot pairing a room id with its queued messages.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RoomMessageQueue(
    val items: List<QueuedRoomMessage>,
    val roomId: String
)
