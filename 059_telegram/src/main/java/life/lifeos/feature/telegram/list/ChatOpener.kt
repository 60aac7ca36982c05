package life.lifeos.feature.telegram.list

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramChatRoute

/**
 * Opens Telegram chats for one account: a forum dialog opens its topic list when [topics] is set,
 * any other dialog opens as a flat chat. Without a navigator every call does nothing.
 */
internal class ChatOpener(
    private val navigator: Navigator?,
    private val accountId: String?,
    private val topics: Boolean,
) {
    /** Opens the chat for [dialog], routing a forum to its topic list when topics are supported. */
    fun dialog(dialog: TelegramDialog) {
        // Delegates to ChatOpening.route, so a forum opens as topics only when both [topics] and
        // `dialog.forum == true` hold. With a null navigator nothing opens.
        navigator?.open(ChatOpening.route(dialog, accountId, topics), RoutePresentation.Primary)
    }

    /**
     * Opens the chat for a bare [peer] (such as a search result), optionally at [messageId].
     * A bare peer carries no forum fact, so it opens flat.
     */
    fun peer(peer: String, messageId: Long? = null) {
        // This is always a flat chat route, even for a forum peer, because a bare peer gives no
        // forum fact to check.
        navigator?.open(
            TelegramChatRoute(peer = peer, messageId = messageId, accountId = accountId),
            RoutePresentation.Primary,
        )
    }
}
