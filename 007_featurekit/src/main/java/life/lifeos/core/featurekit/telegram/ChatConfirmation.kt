package life.lifeos.core.featurekit.telegram

import life.lifeos.core.strings.StringKey

/** What asking before a chat command owes the person. */
class ChatConfirmation(
    val title: StringKey,

    val body: StringKey,

    val confirm: StringKey,

    val revoke: RevokeOption? = null
)
