package life.lifeos.core.navigation

/**
 * Compose a new mail or a reply to [replyToThreadId]. [draftKey] identifies a saved draft, or is
 * `null` when there is none.
 */
data class MailComposeRoute(
    val accountId: String,
    val to: List<String> = emptyList(),
    val cc: List<String> = emptyList(),
    val subject: String = "",
    val text: String = "",
    val replyToThreadId: String? = null,
    val draftKey: String? = null,
) : Route
