/*
 * Renders a message's answer buttons as a wrapping row of suggestion chips and routes each press.
 * rememberAnswerPress keeps one AnswerPress per message id, composer and author id.
 * AnswerButtonsView reads that press's pressed button to mark one chip busy and disable the
 * others. Ask moves go to the press with their text. Open moves go through a remembered opener
 * that asks AnswerLinks and, on refusal, logs a warning and shows an error toast.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import life.lifeos.core.artifacts.LocalArtifactRenderers
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.SuggestionChip
import life.lifeos.core.designsystem.SuggestionItem
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.composer.ComposerModel
import life.lifeos.feature.conversation.logic.AnswerButton
import life.lifeos.feature.conversation.logic.AnswerMove

/** The press state for a message's answer buttons, keyed to the message, its composer
 * and its author. */
@Composable
internal fun rememberAnswerPress(message: RoomMessage, composer: ComposerModel?): AnswerPress =
    remember(message.id, composer, message.author.id) {
        // Changing the message id, composer or author id creates a new AnswerPress, so the
        // previous pressed state is dropped.
        AnswerPress(message.id, composer, message.author.id)
    }

/** The action row: buttons the user can send (`ask`) or follow (`open`). Buttons are
 * enabled only with a composer and while no button is pressed. */
@Composable
internal fun AnswerButtonsView(
    buttons: List<AnswerButton>,
    press: AnswerPress,
    modifier: Modifier,
) {
    // Read once per composition so every chip compares against the same value; with pressed null
    // and a composer present, all chips are enabled.
    val pressed = press.pressed
    val open = rememberLinkOpener(press.messageId)
    FlowRow(
        modifier = modifier.testTag("answer-ui-actions"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        for (button in buttons) {
            // Keyed to the button, press and opener, so each chip keeps the same click lambda
            // across recompositions until one of these changes.
            val onClick = remember(button, press, open) {
                {
                    when (val move = button.move) {
                        is AnswerMove.Ask -> press.ask(button, move.text)
                        is AnswerMove.Open -> open(move.url)
                    }
                }
            }
            SuggestionChip(
                item = SuggestionItem(
                    label = button.label,
                    testId = "answer-ui-action",
                    icon = null,
                    perform = onClick,
                ),
                busy = pressed == button,
                enabled = press.composer != null && pressed == null,
            )
        }
    }
}

/** Opens a URL through [AnswerLinks.open]; a refused link is logged and shown as an
 * error toast. */
@Composable
private fun rememberLinkOpener(messageId: String): (String) -> Unit {
    val links = LocalUriHandler.current
    val toasts = LocalToastCenter.current
    val registry = LocalArtifactRenderers.current
    // With no registry, services or logger, a refused link is not logged; with no toast center, no
    // toast is shown either.
    val logger = registry?.services?.logger
    val failure = text(StringKeys.errorUnknown)
    // The error text is resolved here, outside the lambda, and kept as a key, so a changed string
    // builds a new opener.
    return remember(messageId, links, toasts, logger, failure) {
        { url: String ->
            if (!AnswerLinks.open(url, links)) {
                // Only the message id is logged with the warning, not the refused URL.
                logger?.warning(
                    "answer_ui_link_refused",
                    mapOf("message" to messageId),
                )
                toasts?.show(failure, ToastCenter.Kind.Error)
            }
        }
    }
}
