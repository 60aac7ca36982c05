/*
 * Recognises a Telegram chat link and turns it into a TelegramChatRoute, returning null for
 * anything else.
 */
package life.lifeos.core.navigation

import java.net.URI

object TelegramChatLink {
    /**
     * A peer is user-, chat- or channel- followed by 1 to 20 digits with no leading zero.
     */
    private val peer = Regex("^(?:user|chat|channel)-[1-9][0-9]{0,19}$")

    fun route(url: URI): TelegramChatRoute? {
        val parts = ChatLink.pathSegments(url)
        // Requires no query and exactly two segments, telegram and a valid peer. For example,
        // /telegram/chat-42 yields TelegramChatRoute("chat-42"), while chat-042 or any query gives
        // null.
        return if (url.rawQuery == null && parts.size == 2 && parts[0] == "telegram" && peer.matches(parts[1])) {
            TelegramChatRoute(parts[1])
        } else null
    }
}
