package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import life.lifeos.core.artifacts.AnswerUiImages
import life.lifeos.core.artifacts.UiTreeAttachments
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.feature.conversation.logic.AnswerAttachments

/**
 * A message's answer UI images and attachments, with the attachments resolved once
 * from the message.
 */
@Stable
internal class AnswerHeld(
    val images: AnswerUiImages,
    message: RoomMessage,
    private val roomId: String,
) {
    /**
     * Resolved once when the holder is built, so later changes to the message are not seen unless
     * a new AnswerHeld is made.
     */
    private val attachments = AnswerAttachments.of(message)

    /** The attachment groups referenced by [ids]. */
    @Composable
    fun Attachments(ids: List<String>, modifier: Modifier) {
        UiTreeAttachments(attachments.groups(ids), roomId, modifier)
    }
}
