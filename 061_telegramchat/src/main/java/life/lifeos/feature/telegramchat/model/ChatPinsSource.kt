/*
 * Serves the pins source from the model's chat, listing pinned messages and setting a message's
 * pinned state by id.
 */
package life.lifeos.feature.telegramchat.model

internal class ChatPinsSource(private val model: TelegramChatModel) : PinsSource {
    override suspend fun pinned() = model.chat.pinned()

    override suspend fun pin(messageId: Long, pinned: Boolean) = model.chat.pin(messageId, pinned)
}
