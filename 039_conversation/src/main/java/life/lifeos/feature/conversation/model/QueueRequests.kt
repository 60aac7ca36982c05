package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessageQueue
import life.lifeos.core.contracts.SteeredRoomMessage

/**
 * Asks the server to do something with the queue: reorder it, steer a message, cancel a turn,
 * delete or hide a message.
 */
class QueueRequests(
  /** Orders the queue by the given message ids. */
  val reorder: suspend (order: List<String>) -> RoomMessageQueue,
  /** Steers a message. */
  val steer: suspend (messageId: String) -> SteeredRoomMessage,
  /** Cancels the turn running a message. */
  val cancel: suspend (messageId: String) -> RoomExecution,
  /** Deletes a message. */
  val delete: suspend (messageId: String) -> Unit,
  /** Hides a message. */
  val hide: suspend (messageId: String) -> Unit,
)
