package life.lifeos.core.navigation

/** A mail conversation (thread) of an account. */
data class MailThreadRoute(
    val accountId: String,
    val threadId: String,
) : Route
