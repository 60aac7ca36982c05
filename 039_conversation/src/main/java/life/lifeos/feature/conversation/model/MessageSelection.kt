package life.lifeos.feature.conversation.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.RoomMessage

/**
 * The messages chosen for the selection bar. Empty means the bar is inactive; the list keeps
 * the order the messages were chosen in, and [inChatOrder] gives them in chat order.
 */
class MessageSelection {
  private val mutable = MutableStateFlow<List<RoomMessage>>(emptyList())
  val selected: StateFlow<List<RoomMessage>> = mutable.asStateFlow()

  val isActive: Boolean get() = mutable.value.isNotEmpty()

  /** Long press: select this message alone, in place of whatever was chosen. */
  fun begin(message: RoomMessage) {
    // Replaces rather than adds, so a long press during an active selection starts over with just
    // this message.
    mutable.value = listOf(message)
  }

  /** Tap while active: flip the message in and out of the set. */
  fun toggle(message: RoomMessage) {
    // Matches by id, so a newer copy of a chosen message still toggles it off. Removing the last
    // one empties the list and makes the bar inactive.
    mutable.update { chosen ->
      if (chosen.any { it.id == message.id }) chosen.filterNot { it.id == message.id }
      else chosen + message
    }
  }

  fun exit() {
    mutable.value = emptyList()
  }

  /** The chosen messages in the order they appear in the chat, not the order they were tapped. */
  fun inChatOrder(): List<RoomMessage> =
    mutable.value.sortedWith(compareBy({ it.createdAt }, { it.id }))
}
