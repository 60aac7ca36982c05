/*
 * Resolves room info from the timeline state's room, or else from the room entry matching this
 * room id.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.featurekit.info
import life.lifeos.core.sync.TimelineState

internal suspend fun ConversationModel.roomInfoLookup(
  state: TimelineState?,
  rooms: List<RoomEntry>,
  marks: Map<String, Boolean>,
): RoomInfo? {
  // The archive mark for this room id is applied; a missing mark passes null.
  return (state?.room ?: rooms.firstOrNull { it.id == roomId }
    ?.info)
    ?.let { ConversationModel.withArchiveMark(it, archived = marks[roomId]) }
}
