/*
 * Wraps the chat model's describe call as a function from a write to text for the composer.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.telegram.TelegramWrite

internal class ComposerDescribe(
    private val model: TelegramChatModel
) : (TelegramWrite<*>) -> String {
    override fun invoke(write: TelegramWrite<*>): String = model.describe(write)
}
