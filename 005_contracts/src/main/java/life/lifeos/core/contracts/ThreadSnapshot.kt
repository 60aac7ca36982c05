package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A snapshot of a chat thread rooted at [root] in [room].
 *
 * It reuses [RoomMessage] / [RoomInfo] as-is. [messages] is read with a
 * [TolerantListSerializer] of [RoomMessage].
 */
@Serializable
data class ThreadSnapshot(
    @SerialName("closedAt")
    @EncodeDefault
    val closedAt: String? = null,
    @SerialName("icon")
    @EncodeDefault
    val icon: String? = null,
    @SerialName("messages")
    @Serializable(with = TolerantListSerializer::class)
    val messages: List<RoomMessage>,
    @SerialName("name")
    @EncodeDefault
    val name: String? = null,
    /** The fold bound when [olderThan] was supplied. */
    @SerialName("olderThan")
    @EncodeDefault
    val olderThan: String? = null,
    @SerialName("peerRead")
    val peerRead: StreamPeerRead? = null,
    @SerialName("reactionCursor")
    val reactionCursor: String,
    @SerialName("room")
    val room: RoomInfo,
    @SerialName("root")
    val root: RoomMessage,
    @SerialName("threadUnreadCount")
    val threadUnreadCount: Long? = null,
)
