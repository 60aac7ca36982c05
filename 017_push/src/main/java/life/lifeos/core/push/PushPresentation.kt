package life.lifeos.core.push

import java.net.URI

/** Display form of a push; a group body that only repeats the author is replaced by the fallback. */
data class PushPresentation(
    val title: String,
    val body: String,
    val author: String?,
    val chat: PushChat?,
    val imageUrl: URI?,
) {
    companion object {
        operator fun invoke(
            message: PushMessage,
            groupFallback: (String) -> String,
        ): PushPresentation {
            val author = message.author
            // Exact, case-sensitive match: in a group, author "Ann" with body "Ann" shows
            // groupFallback("Ann"). Other chats and messages without an author keep their body.
            val body = if (
                message.chat == PushChat.Group &&
                author != null &&
                message.body == author
            ) {
                groupFallback(author)
            } else {
                message.body
            }
            return PushPresentation(
                message.title,
                body,
                author,
                message.chat,
                message.imageUrl,
            )
        }
    }
}
