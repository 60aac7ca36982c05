package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessage

/**
 * A live feed into the message queue: one message's state, or one turn's outcome.
 */
class QueueFeed(
  /** Applies one message's state. */
  val apply: (RoomMessage) -> Unit,
  /** Applies one turn's outcome. */
  val applyTurn: (RoomExecution) -> Unit,
  /** Drops a message by its id. */
  val forget: (String) -> Unit,
  /** Re-reads the queue. */
  val refresh: suspend () -> Unit,
)
