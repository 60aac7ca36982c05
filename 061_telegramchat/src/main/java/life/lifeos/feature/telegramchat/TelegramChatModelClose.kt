/*
 * Stateless singleton callback that closes whichever TelegramChatModel it is given.
 */
package life.lifeos.feature.telegramchat

import life.lifeos.feature.telegramchat.model.TelegramChatModel

internal object TelegramChatModelClose : (TelegramChatModel) -> Unit {
    override fun invoke(value: TelegramChatModel) {
        value.close()
    }
}
