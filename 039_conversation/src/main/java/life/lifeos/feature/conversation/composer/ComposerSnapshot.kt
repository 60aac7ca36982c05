/*
 * Serializable record of the composer's draft state (reply target, edited message and its text,
 * stored attachments, armed voice id), with a default for every field.
 */
package life.lifeos.feature.conversation.composer

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.RoomMessage

@Serializable
internal data class ComposerSnapshot(
    val version: Int = 1,
    val replyTo: RoomMessage? = null,
    val editing: RoomMessage? = null,
    val editText: String? = null,
    val attachments: List<StoredAttachment> = emptyList(),
    val armedVoiceId: String? = null,
) {
    /**
     * Only replyTo, editing and attachments count here, so a snapshot holding just editText or
     * armedVoiceId is still empty.
     */
    val isEmpty: Boolean
        get() = replyTo == null && editing == null && attachments.isEmpty()
}
