/*
 * Holds one message search hit as serializable data: author, creation time, excerpt and id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The peerRead and threadRootId fields default to null, so decoded input may leave them out.
 */
@Serializable
data class MessageSearchHitMessage(
    val author: RoomMessageAuthor,
    val createdAt: String,
    val excerpt: String,
    val id: String,
    val peerRead: Boolean? = null,
    val threadRootId: String? = null,
)
