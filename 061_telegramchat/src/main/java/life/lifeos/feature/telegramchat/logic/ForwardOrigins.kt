package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramForwardOriginOrigin
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.telegram.TelegramPeer

/** Where a forwarded message's origin line leads. */
object ForwardOrigins {

    /**
     * Where [origin] leads: a message in this chat when it names [peer],
     * otherwise a route to the origin's chat.
     */
    fun target(origin: TelegramForwardOriginOrigin, peer: TelegramPeer.Account, accountId: String?): OriginTarget {
        // The origin's message ID becomes a Long whether it stays here or leads elsewhere.
        val message = origin.messageId.toLong()
        // The origin names this chat, so the message is reached here rather than through a new
        // route.
        return if (origin.peer == peer.key) {
            OriginTarget.Here(message)
        } else {
            // The route keeps the current account, which may be null.
            OriginTarget.Elsewhere(TelegramChatRoute(peer = origin.peer, messageId = message, accountId = accountId))
        }
    }

}
