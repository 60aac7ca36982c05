package life.lifeos.core.telegram

/**
 * One preview line of a Telegram row: its sender, its text, and whether it is a typing line
 * or a pending write.
 */
data class TelegramRowLine(
    val sender: String?,
    val text: String,
    val typing: Boolean = false,
    val pending: Boolean = false,
)
