/*
 * Describes one room message as a serializable value, with required author, id, sequence and text,
 * and optional lists.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding accept input that has no attachments, mentions or reactions.
 */
@Serializable
public data class RoomContextMessage(
    val attachments: List<RoomContextAttachment>? = null,
    val author: RoomContextAuthor,
    val id: String,
    val mentions: List<RoomContextPerson>? = null,
    val reactions: List<RoomContextReaction>? = null,
    val sequence: String,
    val text: String,
)
