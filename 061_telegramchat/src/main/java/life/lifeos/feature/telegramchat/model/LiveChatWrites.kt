package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramAttachment
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.telegram.TelegramChat
import life.lifeos.core.telegram.TelegramTypingSignal
import life.lifeos.core.telegram.TelegramWrite

/**
 * The **live** [ChatWrites]: every write forwards to the account's [TelegramChat], and typing signals go to
 * the [TelegramTypingSignal].
 */
internal class LiveChatWrites(
    private val chat: TelegramChat,
    private val signal: TelegramTypingSignal,
) : ChatWrites {

    // Each write returns the chat's own `TelegramWrite` result unchanged.
    override suspend fun send(
        text: String,
        replyTo: Long?,
        attachments: List<TelegramAttachment>?,
    ): TelegramWrite<TelegramOutgoing> = chat.send(text, replyTo, attachments)

    /**
     * Passes both the replied message's id and its migratedFrom value; a null replyTo sends with
     * both as null.
     */
    override suspend fun reply(
        text: String,
        replyTo: TelegramMessage?,
        attachments: List<TelegramAttachment>?,
    ): TelegramWrite<TelegramOutgoing> = chat.send(text, replyTo?.id, attachments, replyTo?.migratedFrom)

    /**
     * The outgoing record is handed to the chat as-is rather than rebuilt from its fields.
     */
    override suspend fun resend(outgoing: TelegramOutgoing): TelegramWrite<TelegramOutgoing> = chat.resend(outgoing)

    override suspend fun edit(messageId: Long, text: String): TelegramWrite<TelegramCommandStatus> = chat.edit(messageId, text)

    // Typing, voice-recording and stop signals go through `TelegramTypingSignal` and return `Unit`.
    override suspend fun typing() = signal.typing()

    override suspend fun typingVoice() = signal.voice()

    /**
     * Stopping is reported through the signal's cancel().
     */
    override suspend fun typingStopped() = signal.cancel()
}
