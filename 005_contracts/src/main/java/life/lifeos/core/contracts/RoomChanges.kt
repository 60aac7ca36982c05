/*
 * Carries one kotlinx.serialization payload of a room's changes: its info, members, messages,
 * reactions and executions, along with string cursors and a hasMore flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RoomChanges(
    @EncodeDefault val execution: RoomExecution? = null,
    val executions: List<RoomExecution>,
    val hasMore: Boolean,
    val hidden: List<String>? = null,
    val historyClearedThrough: String? = null,
    val members: List<RoomMember>,
    @Serializable(with = TolerantListSerializer::class) val messages: List<RoomMessage>,
    val newerThan: String? = null,
    val nextAfterSequence: String,
    val peerRead: StreamPeerRead? = null,
    @Serializable(with = TolerantListSerializer::class) val reacted: List<RoomMessage>,
    val reactionCursor: String,
    val room: RoomInfo,
    val viewerPersonId: String,
)
