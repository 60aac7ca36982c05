/*
 * Shows a full-screen confirmation sheet for deleting an agent. rememberAgentDeletion builds an
 * AgentDeletionModel, and DeleteAgentSheet draws from that model's state flow. The user types the
 * agent's name into a field wired to model::type and sets a checkbox for the main chat. The submit
 * button is enabled only while model.confirmed is true, and it calls model.start with onDeleted.
 * Once state.deleted becomes true, the sheet closes itself through its control. While state.busy
 * is set, the sheet cannot be dismissed and the field, checkbox and cancel button are disabled.
 */
package life.lifeos.core.featurekit.agents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

@Composable
fun rememberAgentDeletion(
    target: AgentDeletionTarget,
    services: AgentDeletionServices,
): AgentDeletionModel {
    // The locale comes from the ambient localizer, is passed into the model and is also one of the
    // remember keys.
    val locale = LocalLocalizer.current.locale
    // The model is rebuilt only for a new target or locale, not for new services.
    return remember(target, locale) {
        AgentDeletionModel(target, services, locale)
    }
}

@Composable
fun DeleteAgentSheet(
    model: AgentDeletionModel,
    onDeleted: suspend () -> Unit,
    onDismiss: () -> Unit,
) {
    // Collection pauses when the lifecycle drops below STARTED, and each new state recomposes the
    // whole sheet.
    val state by model.state.collectAsStateWithLifecycle()
    // The requester is remembered so one instance survives recomposition: the text field attaches
    // it, and the effect at the end of the content asks it for focus.
    val focus = remember { FocusRequester() }
    // The same name argument fills both the warning text and the field label.
    val nameArgs = mapOf("name" to model.target.name)
    // Tying dismissible to busy stops the user from closing the sheet while a deletion is running.
    LifeOSSheet(
        onDismiss,
        style = SheetStyle(presentation = SheetPresentation.Screen),
        head = SheetHead(StringKeys.agentsDeleteTitle.text()),
        dismissible = !state.busy,
    ) { control ->
        LaunchedEffect(state.deleted) {
            // The effect restarts each time state.deleted changes, and it closes the sheet only on
            // true, so the first false value does nothing.
            if (state.deleted) control.close()
        }
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .imePadding()
                .formColumn()
                .padding(Spacing.step4)
                .testTag("agent-delete-confirmation"),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            LifeOSText(
                StringKeys.agentsDeleteWarning.text(nameArgs),
                TextStyle.Body,
                Modifier.testTag("agent-delete-warning"),
                Palette.ink,
            )
            LabeledField(StringKeys.agentsDeleteNameLabel.text(nameArgs)) {
                // Each keystroke goes to model::type and the shown text comes back as state.typed,
                // so the model owns the input rather than local UI state.
                LifeOSTextField(
                    model.target.name,
                    state.typed,
                    model::type,
                    "agent-delete-name",
                    modifier = Modifier.focusRequester(focus),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrect = false,
                        imeAction = ImeAction.Done,
                    ),
                    enabled = !state.busy,
                )
            }
            val mainChatLabel = StringKeys.agentsDeleteHideChat.text()
            // The click handler sends the negation of the current value, so the model gets an
            // explicit boolean rather than a toggle request.
            SelectionRow(
                selected = state.deleteMainChat,
                onClick = { model.deleteMainChat(!state.deleteMainChat) },
                testId = "agent-delete-hide-chat",
                title = mainChatLabel,
                mark = SelectionMarkKind.Checkbox,
                enabled = !state.busy,
            )
            // Copying to a local lets Kotlin smart-cast it to non-null, which it cannot do on the
            // delegated state property.
            val failure = state.failure
            if (failure != null) {
                InlineStatus(
                    LocalLocalizer.current.message(failure),
                    modifier = Modifier.testTag("agent-delete-failure"),
                    tone = InlineStatusTone.Error,
                )
            }
            // Submit is a lambda, so onDeleted reaches model.start only when the user taps, and
            // cancel closes through the same control as the deleted path.
            DeleteAgentButtons(
                busy = state.busy,
                confirmed = model.confirmed,
                cancel = control::close,
                submit = { model.start(onDeleted) },
            )
        }
        // Keyed on the remembered requester, this effect runs once when the content first enters
        // composition, not on every recomposition.
        LaunchedEffect(focus) {
            focus.requestFocus()
        }
    }
}

@Composable
private fun DeleteAgentButtons(
    busy: Boolean,
    confirmed: Boolean,
    cancel: () -> Unit,
    submit: () -> Unit,
) {
    // Each button gets weight 1f, so the two split the row evenly.
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step3)) {
        LifeOSButton(
            StringKeys.commonCancel.text(),
            onClick = cancel,
            testId = "agent-delete-cancel",
            kind = ButtonKind.Secondary,
            modifier = Modifier.weight(1f),
            fullWidth = true,
            enabled = !busy,
        )
        // During a deletion the title changes to the busy text and the busy flag goes to the
        // button, while enabled depends only on confirmed.
        LifeOSButton(
            title = if (busy) {
                StringKeys.agentsDeleteBusy.text()
            } else {
                StringKeys.agentsDeleteSubmit.text()
            },
            onClick = submit,
            testId = "agent-delete-submit",
            kind = ButtonKind.Danger,
            modifier = Modifier.weight(1f),
            busy = busy,
            fullWidth = true,
            enabled = confirmed,
        )
    }
}
