package life.lifeos.core.navigation

/** One message ("the letter") inside a thread. */
data class MailLetterRoute(
    val accountId: String,
    val threadId: String,
    val messageId: String,
) : Route
