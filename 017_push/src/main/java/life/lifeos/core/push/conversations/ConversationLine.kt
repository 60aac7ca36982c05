package life.lifeos.core.push.conversations

import kotlinx.serialization.Serializable

/**
 * One line of a room's conversation transcript.
 *
 * [text] and [atMillis] are required when decoding. [author], [authorKey]
 * and [messageId] are optional and default to null, so a line that lacks
 * them still decodes cleanly.
 */
@Serializable
public data class ConversationLine(
    val text: String,
    val atMillis: Long,
    val author: String? = null,
    val authorKey: String? = null,
    val messageId: String? = null,
)
