package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramMessage

/**
 * What the composer is doing that the user should see: a send in flight, or the
 * failure of the last one, plus the message a send replies to or edits.
 */
internal data class ComposerStatus(
    val sending: Boolean = false,
    val failure: String? = null,
    /**
     * The message the outgoing send is replying to, kept whole rather than as an id.
     */
    val replyTo: TelegramMessage? = null,
    /**
     * Whether the failure came from not being able to reach Telegram.
     */
    val failureOffline: Boolean = false,
    /**
     * The message being edited by the outgoing send, if any.
     */
    val editing: TelegramMessage? = null,
)
