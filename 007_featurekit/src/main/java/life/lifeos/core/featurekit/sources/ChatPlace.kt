package life.lifeos.core.featurekit.sources

/**
 * A place inside the chat shelf: a source, and within it an account when there is more than one, and a folder
 * within that account when the source has them.
 *
 * A `null` [account] or [folder] means the place names none.
 */
data class ChatPlace(
    val source: String,
    val folder: String? = null,
    val account: String? = null,
)
