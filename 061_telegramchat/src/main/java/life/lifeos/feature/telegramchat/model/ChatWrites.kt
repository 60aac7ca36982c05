/*
 * Declares the writes a chat makes: sending, replying, resending and editing messages, plus typing
 * and recording signals. The reply method falls back on send and passes the replied message's id,
 * or no reply target when that message is null.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramAttachment
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.telegram.TelegramWrite

interface ChatWrites {
    /**
     * Takes the replied message by its id, which reply derives from a TelegramMessage.
     */
    suspend fun send(text: String, replyTo: Long?, attachments: List<TelegramAttachment>?): TelegramWrite<TelegramOutgoing>?
    suspend fun reply(text: String, replyTo: TelegramMessage?, attachments: List<TelegramAttachment>?): TelegramWrite<TelegramOutgoing>? =
        send(text, replyTo?.id, attachments)
    suspend fun resend(outgoing: TelegramOutgoing): TelegramWrite<TelegramOutgoing>?
    suspend fun edit(messageId: Long, text: String): TelegramWrite<TelegramCommandStatus>?
    suspend fun typing()
    /** Tells the other side a voice take is being recorded. */
    suspend fun typingVoice()
    suspend fun typingStopped()
}
