package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/// Payload for deleted messages in a room.
@Serializable
data class RoomMessagesDeleted(
    val forEveryone: Boolean,
    @SerialName("messageIds") val messageIds: List<String>,
    @SerialName("roomId") val roomId: String,
)
