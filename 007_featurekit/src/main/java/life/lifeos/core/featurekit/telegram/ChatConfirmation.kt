package life.lifeos.core.featurekit.telegram

/** What asking before a chat command owes the person. */
class ChatConfirmation(
    val title: String,

    val body: String,

    val confirm: String,

    val revoke: RevokeOption? = null
)
