/*
 * Holds a serializable view of a room's messages around an anchor message, with room info,
 * members, executions, paging bounds and the viewing person.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * execution, newerThan and olderThan are always encoded, even when null; the other defaulted
 * fields may be left out when they keep their default.
 */
@Serializable
data class MessageContext(
    val anchorMessageId: String,
    @EncodeDefault val execution: RoomExecution? = null,
    val executions: List<RoomExecution>,
    val historyClearedThrough: String? = null,
    val members: List<RoomMember>,
    @Serializable(with = TolerantListSerializer::class) val messages: List<RoomMessage>,
    @EncodeDefault val newerThan: String? = null,
    @EncodeDefault val olderThan: String? = null,
    val peerRead: StreamPeerRead? = null,
    val reactionCursor: String,
    val room: RoomInfo,
    val threadRootId: String? = null,
    val viewerPersonId: String,
)
