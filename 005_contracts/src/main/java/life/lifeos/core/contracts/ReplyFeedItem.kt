package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of the reply feed: why it is listed ([kinds]), the message, its room and
 * whether it is unread.
 */
@Serializable
data class ReplyFeedItem(
    @SerialName("kinds")
    val kinds: List<ReplyFeedKind>,
    @SerialName("message")
    val message: ReplyFeedMessage,
    @SerialName("room")
    val room: RoomInfo,
    @SerialName("unread")
    val unread: Boolean,
)
