package life.lifeos.feature.conversation.model

import life.lifeos.feature.conversation.logic.QueueEntry
import life.lifeos.feature.conversation.logic.QueueState

/**
 * What the queue shows: every entry, plus whether a turn is executing.
 */
data class QueueView(
  internal val entries: List<QueueEntry> = emptyList(),
  val turnRunning: Boolean = false,
) {
  /** The ids of the messages that wait, in entry order. */
  val waiting: List<String> get() = entries.filter { it.state == QueueState.Waiting }.map { it.messageId }
}
