package life.lifeos.feature.tasks.proposal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ComposerButton
import life.lifeos.core.designsystem.ComposerFrame
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.TextFieldKind
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.composer.HardwareEnter
import life.lifeos.core.strings.StringKeys

/**
 * The Tasks ask composer: a capsule text field and a send button inside a `ComposerFrame`.
 *
 * Hardware Enter sends the instruction when sending is currently possible.
 *
 * @param model The route-owned model.
 * @param onExpand Called when the field gains focus and before each send.
 */
@Composable
fun TaskAskComposer(
    model: TaskProposalModel,
    onExpand: () -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Enter and the send button share this gate. It also blocks while recovery shows, which the
    // field's enabled flag does not check, so the text stays editable then but cannot be sent.
    val canSend =
        state.instruction.isNotBlank() && state.canPropose && !state.busy && !state.panel.pending && !state.panel.showsRecovery
    // The trailing Unit types this lambda as () -> Unit rather than returning the launched Job.
    val send = {
        onExpand()
        // On a terminal panel, start a new proposal from the instruction before submitting.
        scope.launch {
            if (state.panel.terminal) {
                // Submit only when the new proposal was seeded; a false result leaves the terminal
                // panel in place without submitting.
                val seeded = model.startNew(state.instruction)
                if (seeded) model.submit()
            } else {
                model.submit()
            }
        }
        Unit
    }

    ComposerFrame(null) {
        LifeOSTextField(
            placeholder = text(StringKeys.nativeTasksAskPlaceholder),
            text = state.instruction,
            onTextChange = model::edit,
            testId = "task-ask-input",
            modifier =
                Modifier
                    .weight(1f)
                    .onFocusChanged { if (it.isFocused) onExpand() },
            kind = TextFieldKind.Capsule,
            lines = 1..5,
            enabled = !state.busy && !state.panel.pending && state.canPropose,
            // Hardware Enter sends when possible; the result reports whether the key was a send key.
            onKey = { keyEvent ->
                val enter = HardwareEnter.sends(keyEvent)
                if (enter && canSend) send()
                enter
            },
        )
        ComposerButton(
            icon = IconName.PAPER_PLANE,
            action = ChatAction(text(StringKeys.chatComposerSend), "task-ask-send", send),
            accent = true,
            enabled = canSend,
        )
    }
}
