/*
 * Turns the composer status into at most one design-system preview plate, wiring the same cancel
 * callback to whichever dismiss action is shown. Reply excerpts come from excerptOf, so a reply to
 * a media-only message shows its media label instead of blank text.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ReplyPreview
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.model.ComposerStatus

/**
 * The reply/edit plate above the input, drawn with the design system's `ReplyPreview`.
 * Editing takes precedence over replying; with neither, nothing is shown.
 */
@Composable
internal fun ContextPlate(status: ComposerStatus, cancel: () -> Unit) {
    // Read into local vals so the null checks in the when branches smart-cast them to non-null
    // inside each branch.
    val editing = status.editing
    val replyTo = status.replyTo
    when {
        editing != null -> ReplyPreview(
            title = text(StringKeys.telegramComposeEdit),
            text = editing.text,
            dismiss = ChatAction(
                label = text(StringKeys.telegramComposeCancelEdit),
                testId = "telegram-composer-cancel-edit",
                perform = cancel,
            ),
            modifier = Modifier.testTag("telegram-composer-editing"),
        )
        // The title is the localized "you" string when the replied-to message is outgoing,
        // otherwise the sender name, falling back to an empty string when that name is null.
        replyTo != null -> ReplyPreview(
            title = if (replyTo.outgoing) text(StringKeys.telegramComposeYou) else replyTo.senderName.orEmpty(),
            text = excerptOf(replyTo.text, replyTo.media?.kind),
            dismiss = ChatAction(
                label = text(StringKeys.telegramComposeCancelReply),
                testId = "telegram-composer-cancel-reply",
                perform = cancel,
            ),
            modifier = Modifier.testTag("telegram-composer-replying"),
        )
        else -> Unit
    }
}
