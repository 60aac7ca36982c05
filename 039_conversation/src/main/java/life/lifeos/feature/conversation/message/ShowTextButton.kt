package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.MessageActionButton
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.AnswerFaces
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.AnswerFace

/** Per-message "show as text" state; `null` when no message provides it. */
val LocalAnswerAsText: ProvidableCompositionLocal<MutableState<Boolean>?> = staticCompositionLocalOf { null }

/** Remembers the "show as text" state of a message, keyed by its id and [faces]. */
@Composable
internal fun rememberAnswerAsText(messageId: String, faces: AnswerFaces): MutableState<Boolean> =
    remember(messageId, faces) {
        // Keying on faces too means a changed set of faces gets fresh state.
        StoredAnswerFace(messageId, faces)
    }

/** Shows the "Show as text" toggle unless no [LocalAnswerAsText] is provided or the answer is already plain text. */
@Composable
internal fun ShowTextButton(message: RoomMessage) {
    // Without a provider there is no state to flip, so nothing is drawn.
    val asText = LocalAnswerAsText.current ?: return
    // Plain-text answers have no other form to switch to.
    if (rememberAnswerFace(message) is AnswerFace.Text) return
    // The label names the mode a click switches to, while selected marks text mode as active.
    MessageActionButton(
        icon = IconName.FILE_TEXT,
        action = ChatAction(
            label = text(if (asText.value) StringKeys.chatMessageActionShowAsInterface else StringKeys.chatMessageActionShowAsText),
            testId = "message-action-show-text",
            perform = remember(asText) { { asText.value = !asText.value } },
        ),
        active = asText.value,
    )
}
