package life.lifeos.feature.telegram.search

import life.lifeos.core.contracts.TelegramMessageHit

/** Tapping a hit opens its message, by message id, in its chat. */
internal class MessageHitOpen(private val actions: SearchActions, private val hit: TelegramMessageHit) : () -> Unit {
    override fun invoke() {
        // The peer goes with the id, so the message opens in the hit's own chat.
        actions.openMessage(hit.peer, hit.message.id)
    }
}
