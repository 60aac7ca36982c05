package life.lifeos.feature.notifications.model

import life.lifeos.core.contracts.NotificationOpens
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.telegram.TelegramPeer

/**
 * Resolves a notification's opening locator to a destination: LifeOS rooms open in the
 * conversation, Telegram rooms address the originating account + peer.
 */
internal object NotificationOpening {

    fun route(opens: NotificationOpens): Route? {
        // A blank room has no destination, so the caller shows an error.
        if (opens.roomId.isBlank()) return null
        // Any room without the Telegram prefix is treated as a LifeOS conversation.
        if (!opens.roomId.startsWith("telegram-")) {
            return ConversationRoute(opens.roomId, opens.messageId, opens.threadRootId)
        }
        // Only account peers are routable; another peer kind or an unparseable address yields
        // null.
        val peer = TelegramPeer.fromAddress(opens.roomId) as? TelegramPeer.Account ?: return null
        // A non-numeric message id or a zero, negative or non-numeric topic id becomes null.
        return TelegramChatRoute(
            peer.key,
            opens.messageId?.toLongOrNull(),
            opens.accountId,
            opens.topicId?.toLongOrNull()?.takeIf { it > 0 },
        )
    }
}
