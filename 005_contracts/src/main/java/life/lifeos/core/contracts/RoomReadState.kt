package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** A room's unread count after a read mark. */
@Serializable
data class RoomReadState(
    val roomId: String,
    val unreadCount: Long = 0,
)
