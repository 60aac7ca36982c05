package life.lifeos.feature.studio.ui.form

import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.model.LaunchForm

/**
 * The typed form parameters: prompt, model, aspect (when the form offers ratios) and duration (when the
 * draft has one). A missing prompt shows the "required" text on the prompt field. Enter in any
 * single-line field submits ([onDone] for IME, [onPreviewKeyEvent] for a hardware keyboard) through the
 * same `form.submit()` as the Submit button.
 */
@Composable
internal fun GenerationFields(form: LaunchForm, state: LaunchForm.State) {
    // Submits launched from this scope are cancelled when these fields leave composition.
    val scope = rememberCoroutineScope()
    val d = state.draft
    val onSubmit = KeyboardActions(onDone = { scope.launch { form.submit() } })
    // Only the Enter key-down submits, and returning true consumes it so a hardware Enter never
    // reaches the field as input. Key-up and all other keys pass through to the field.
    val onEnter = Modifier.onPreviewKeyEvent { e ->
        if (e.key == Key.Enter && e.type == KeyEventType.KeyDown) { scope.launch { form.submit() }; true } else false
    }
    LabeledField(text(StringKeys.studioFormPrompt)) {
        LifeOSTextField(
            placeholder = "",
            text = d.prompt,
            onTextChange = form::setPrompt,
            testId = "studio-form-prompt",
            modifier = onEnter,
            error = if (state.violations.promptMissing) text(StringKeys.studioFormPromptRequired) else null,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = onSubmit,
            // Editing is locked while a generation runs.
            enabled = !state.busy,
        )
    }
    ModelField(form, state)
    val ratios = form.ratios
    if (ratios.isNotEmpty()) {
        LabeledField(text(StringKeys.studioFormAspect)) {
            // Every non-digit becomes a dash, so "16:9" gets the test tag "16-9".
            val tabs = ratios.map { TabItem(it, it, testKey = it.replace(Regex("[^0-9]"), "-")) }
            // With no aspect in the draft, the first ratio shows as selected. first() cannot throw
            // here because the branch runs only for a non-empty list.
            val selected = d.aspect ?: ratios.first()
            SegmentedControl(items = tabs, selection = selected, onSelect = form::setAspect, testId = "studio-form-aspect",
                modifier = Modifier.width(IntrinsicSize.Max))
        }
    }
    if (d.hasDuration) {
        LabeledField(text(StringKeys.studioFormDuration)) {
            // When the duration breaks its limit, the allowed limit is shown beneath the field.
            val limit = state.violations.durationLimit
            // The limit fills the "limit" placeholder of the range text. A null limit means no
            // violation, so no error text is shown.
            val durationHint = if (limit != null) text(StringKeys.studioFormDurationRange, mapOf("limit" to limit.toString())) else null
            LifeOSTextField(placeholder = "", text = d.duration, onTextChange = form::setDuration, testId = "studio-form-duration",
                error = durationHint,
                modifier = onEnter,
                enabled = !state.busy,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                keyboardActions = onSubmit)
        }
    }
}
