/*
 * Forwards each outgoing message that the composer reports as accepted to the message feed's
 * accepted call.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.telegram.TelegramMessageFeed

internal class ComposerOutgoingSink(private val feed: TelegramMessageFeed) : OutgoingSink {
    override fun accepted(message: TelegramOutgoing) {
        feed.accepted(message)
    }
}
