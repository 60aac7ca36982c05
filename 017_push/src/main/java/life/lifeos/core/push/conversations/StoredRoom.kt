/*
 * Serializable record of a room, holding its id, a preview-visibility flag and its transcript
 * lines, all three required when decoding.
 */
package life.lifeos.core.push.conversations

import kotlinx.serialization.Serializable

@Serializable
internal data class StoredRoom(
    val roomId: String,
    val previewVisible: Boolean,
    val lines: List<ConversationLine>,
)
