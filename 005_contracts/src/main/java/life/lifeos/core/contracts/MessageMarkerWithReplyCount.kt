package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Message marker with reply count fields.
 */
@Serializable
data class MessageMarkerWithReplyCount(
    val hasReplies: Boolean,
    val id: String,
    val replyCount: Double? = null,
    val unreadReplyCount: Double,
)
