package life.lifeos.feature.conversation.header

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * Wiring for the pin UI: opening a pin lands on its message (jump to the message, or to a pinned reply's
 * thread view) and closes the pin list; and a pin's one-row excerpt.
 */
object PinText {

    /**
     * Open [message] from the pin UI: close the pin list and land on it (jump to the message, or route to a
     * pinned reply's thread view when a navigator is available).
     */
    fun open(message: RoomMessage, model: ConversationModel) {
        // Close the pin list first, so it is closed even when no navigator is available and
        // nothing is pushed.
        model.showsPins.value = false
        val root = message.threadRootId
        if (root != null) {
            model.services.navigator?.push(ConversationRoute(model.roomId, message.id, root))
        } else {
            model.jump(message.id)
        }
    }

    /** The one-row excerpt of a pin: deleted marker, else message text, else attachment placeholder. */
    fun excerpt(message: RoomMessage, localizer: Localizer): String = when {
        // Deletion wins over any text the message still carries.
        message.deletedAt != null -> localizer.text(StringKeys.conversationMessageDeleted)
        // Whitespace-only text counts as empty and falls through to the attachment placeholder.
        message.text.trim().isNotEmpty() -> message.text.trim()
        else -> localizer.text(StringKeys.conversationPinnedBarAttachment)
    }
}
