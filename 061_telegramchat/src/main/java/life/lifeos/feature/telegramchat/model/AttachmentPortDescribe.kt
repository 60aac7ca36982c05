/*
 * Wraps the chat model's describe call as a plain function that turns any write into text.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.telegram.TelegramWrite

internal class AttachmentPortDescribe(
    private val model: TelegramChatModel
) : (TelegramWrite<*>) -> String {
    override fun invoke(write: TelegramWrite<*>): String = model.describe(write)
}
