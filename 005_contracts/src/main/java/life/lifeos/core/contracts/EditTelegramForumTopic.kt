/*
 * Serializable edit request for a forum topic, keyed by clientRequestId; the other five fields are
 * nullable and default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class EditTelegramForumTopic(
    val clientRequestId: String,
    val closed: Boolean? = null,
    val hidden: Boolean? = null,
    val iconEmojiId: String? = null,
    val pinned: Boolean? = null,
    val title: String? = null,
)
