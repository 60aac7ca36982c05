/*
 * Function object that passes each room message it receives to the composer's startEditing, for
 * use as a callback.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.feature.conversation.composer.ComposerModel

internal class StartEditingReference(
  private val receiver: ComposerModel,
) : (RoomMessage) -> Unit {
  override fun invoke(message: RoomMessage) {
    receiver.startEditing(message)
  }
}
