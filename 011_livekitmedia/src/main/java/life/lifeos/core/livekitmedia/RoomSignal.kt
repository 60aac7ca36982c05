package life.lifeos.core.livekitmedia

import life.lifeos.core.groupcalls.GroupCallNotice

// Engine-side signals of a media room.
sealed interface RoomSignal {
  /** Room state changed. */
  data object Changed : RoomSignal
  data object Reconnecting : RoomSignal
  data object Reconnected : RoomSignal
  /** The room dropped, with the reason. */
  data class Disconnected(val reason: String) : RoomSignal
  /**
   * A problem passed on as a group-call notice, separate from Disconnected.
   */
  data class Problem(val notice: GroupCallNotice) : RoomSignal
  /** A message received in the room. */
  class Message(val message: RoomMessage) : RoomSignal
}
