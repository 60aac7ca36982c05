/*
 * Function object that hands each outgoing message it receives to the conversation model's
 * retryPending.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.sync.OutgoingMessage

internal class RetryPendingReference(
  private val receiver: ConversationModel,
) : (OutgoingMessage) -> Unit {
  override fun invoke(outgoing: OutgoingMessage) {
    receiver.retryPending(outgoing)
  }
}
