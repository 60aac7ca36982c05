/*
 * Describes the chat context for the menu rules; only canSend has no default.
 */
package life.lifeos.feature.telegramchat.logic

data class MessagePlace(

    val canSend: Boolean,

    val saved: Boolean = false,

    val pinned: Set<Long> = emptySet(),

    val imports: Boolean = false,

    val premium: Boolean = false,
)
