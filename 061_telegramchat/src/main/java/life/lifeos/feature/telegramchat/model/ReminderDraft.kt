package life.lifeos.feature.telegramchat.model

/**
 * A pending reminder: its [text] and the message it replies to, if any.
 */
internal data class ReminderDraft(
    val text: String,
    val replyTo: Long?,
)
