/*
 * Renders the editor form for one plan draft and sends every edit back to the PlanEditorModel. The
 * form reads the model's editor state and its list of known plans, and the model checks the draft
 * against that list. Each field writes its change through a model method, and every input is
 * turned off while a save is running. A save failure appears above the button. The button runs the
 * caller's save callback, and the model decides whether the button is enabled.
 */
package life.lifeos.feature.administration.plans

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.text

/** Form for a plan draft: id, name, daily limit and enabled flag, followed by the save button. */
@Composable
fun PlanForm(
    model: PlanEditorModel,
    save: () -> Unit,
) {
    // Collecting with the lifecycle means the form redraws whenever either flow emits, but only
    // while the screen is at least started.
    val state by model.state.collectAsStateWithLifecycle()
    val known by model.plans.collectAsStateWithLifecycle()
    val draft = state.draft
    // Recomputed on every redraw from the current draft and the known plans, so the taken warning
    // follows each keystroke; only new plans show it.
    val taken = model.taken(draft, known)
    val saving = state.saving
    LabeledField(text(StringKeys.administrationPlansId)) {
        if (draft.isNew) {
            // Only a new plan gets an editable id; an existing plan shows its id read-only.
            val idError =
                when {
                    // An empty id shows no error. The format rule is checked before the taken
                    // check, so an id that breaks the rule shows only the rule message, even if
                    // that id is also taken.
                    draft.id.isNotEmpty() && !draft.idValid -> text(StringKeys.nativeAdministrationPlanIdRule)
                    taken -> text(StringKeys.nativeAdministrationPlanIdTaken)
                    else -> null
                }
            LifeOSTextField(
                placeholder = text(StringKeys.administrationPlansId),
                text = draft.id,
                onTextChange = model::editId,
                testId = "settings-plan-id",
                error = idError,
                keyboardOptions =
                    KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false,
                    ),
                enabled = !saving,
            )
        } else {
            // Keeps the same test tag as the editable field, so tests find the id in both new and
            // existing modes.
            LifeOSText(draft.id, TextStyle.Body, Modifier.testTag("settings-plan-id"))
        }
    }
    if (draft.isNew) InfoNote(text(StringKeys.nativeAdministrationPlanIdRule))
    LabeledField(text(StringKeys.administrationPlansName)) {
        LifeOSTextField(
            placeholder = text(StringKeys.administrationPlansName),
            text = draft.title,
            onTextChange = model::editTitle,
            testId = "settings-plan-name",
            enabled = !saving,
        )
    }
    LabeledField(text(StringKeys.administrationPlansDailyLimit)) {
        // The placeholder shows the unlimited text whenever the limit text is empty. The error
        // appears whenever the model marks the limit invalid.
        LifeOSTextField(
            placeholder = text(StringKeys.administrationPlansUnlimited),
            text = draft.limit,
            onTextChange = model::editLimit,
            testId = "settings-plan-daily-limit",
            error = if (draft.limitValid) null else text(StringKeys.nativeAdministrationPlanLimitRule),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            enabled = !saving,
        )
    }
    SectionCard {
        ToggleRow(
            title = text(StringKeys.administrationPlansEnabled),
            checked = draft.enabled,
            onCheckedChange = model::setEnabled,
            testId = "settings-plan-enabled",
            enabled = !saving,
        )
    }
    // Nothing is drawn unless the state carries a failure.
    state.failure?.let { failure ->
        InlineStatus(
            text = failure.text(),
            modifier = Modifier.testTag("settings-plan-error"),
            tone = InlineStatusTone.Error,
        )
    }
    // The button shows busy while saving. It calls the caller's save rather than a model method,
    // and whether it is enabled comes from canSave, not from the field errors above.
    LifeOSButton(
        title = text(StringKeys.administrationPlansSave),
        onClick = save,
        busy = saving,
        enabled = model.canSave(state, known),
        fullWidth = true,
        testId = "settings-plan-save",
    )
}
