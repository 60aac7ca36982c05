/*
 * A serializable snapshot of one room's state (room info, members, messages, executions, viewer
 * and paging cursors), with messages read and written through TolerantListSerializer rather than
 * the default list serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RoomSnapshot(
  val entry: RoomEntry? = null,
  @EncodeDefault
  val execution: RoomExecution? = null,
  val executions: List<RoomExecution>,
  val historyClearedThrough: String? = null,
  val members: List<RoomMember>,
  val messages: @Serializable(with = TolerantListSerializer::class) List<RoomMessage>,
  val newerThan: String? = null,
  @EncodeDefault
  val olderThan: String? = null,
  val peerRead: StreamPeerRead? = null,
  val reactionCursor: String,
  val room: RoomInfo,
  val viewerPersonId: String,
)
