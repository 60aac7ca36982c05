package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * execution and olderThan are always encoded, even as null; other defaulted fields are dropped at
 * their defaults unless encodeDefaults is enabled.
 */
@Serializable
public data class MainRoomSnapshot(
    @EncodeDefault val execution: RoomExecution? = null,
    val executions: List<RoomExecution>,
    val historyClearedThrough: String? = null,
    val members: List<RoomMember>,
    // Messages are decoded leniently so one bad entry does not fail the whole snapshot
    @Serializable(with = TolerantListSerializer::class) val messages: List<RoomMessage>,
    val newerThan: String? = null,
    @EncodeDefault val olderThan: String? = null,
    val peerRead: StreamPeerRead? = null,
    val reactionCursor: String,
    val room: RoomInfo,
    val viewerPersonId: String,
)
