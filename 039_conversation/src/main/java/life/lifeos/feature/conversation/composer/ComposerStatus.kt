package life.lifeos.feature.conversation.composer

import androidx.compose.runtime.Stable
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.SendRoomMessage

/**
 * What the composer shows besides its text: the reply / edit mode it is in, an in-flight send,
 * a failure, and whether attachments are being compressed.
 */
@Stable
internal data class ComposerStatus(
    val replyTo: RoomMessage? = null,
    val editing: RoomMessage? = null,
    val sending: Boolean = false,
    val failure: String? = null,
    val compressing: Boolean = false,
    /** A send whose delivery is not confirmed. */
    val uncertain: SendRoomMessage? = null,
    /** Id of the armed voice command, if any. */
    val armedVoiceId: String? = null,
    /** Whether the user declined the preview. */
    val previewDeclined: Boolean = false,
    /** Permission settings the composer refers to, if any. */
    val settings: PermissionSettings? = null,
)
