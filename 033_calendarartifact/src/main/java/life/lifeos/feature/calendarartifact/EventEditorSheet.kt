/*
 * A Compose sheet for editing one calendar event. It keeps its own copy of the form, binds text
 * fields and an all-day switch to it, and checks the form only when submit is pressed.
 * `EventForms.check` either returns per-field errors, which appear under the matching fields, or
 * returns an `EventEdit`, which goes to `submission`. Any key that `submission` returns is shown
 * as an inline error at the bottom. The sheet closes only when that result is null. The private
 * `Field` helper turns string keys into a labelled text field.
 */
package life.lifeos.feature.calendarartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import java.time.ZoneId
import kotlin.ranges.IntRange
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.SettingControl
import life.lifeos.core.designsystem.SettingLine
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The description field gets this line range, while every other field uses the `1..1` default of
 * `Field`.
 */
private val DESCRIPTION_LINES = 2..4

/**
 * Edits one calendar event and hands the checked [EventEdit] to [submission]. The sheet closes
 * once the submission is accepted; a refusal is shown inline. There is no weekday field.
 */
@Composable
fun EventEditorSheet(
    initial: EventForm,
    zone: ZoneId,
    submission: EditSubmission,
    onDismiss: () -> Unit,
) {
    // `remember` has no key, so the copy is seeded from `initial` only once. A new `initial`
    // passed while the sheet stays composed is ignored.
    var form by remember { mutableStateOf(initial) }
    // Replaced only on submit, so typing into a field leaves its old error in place until the next
    // submit.
    var errors by remember { mutableStateOf<Map<EventField, StringKey>>(emptyMap()) }
    // Null means nothing to show. Otherwise it holds the key that `submission.submit` returned.
    var refusal by remember { mutableStateOf<StringKey?>(null) }

    LifeOSSheet(
        onDismiss = onDismiss,
        style = SheetStyle(true, true),
        head = SheetHead(text(StringKeys.nativeArtifactsCalendarEditorTitle)),
    ) { sheet ->
        Column(
            modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()).formColumn().padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            Field(StringKeys.nativeArtifactsCalendarEditorName, form.title, "calendar-edit-title", errors[EventField.Title], onChange = { form = form.copy(title = it) })

            Field(StringKeys.nativeArtifactsCalendarEditorDate, form.date, "calendar-edit-date", errors[EventField.Date], hint = StringKeys.nativeArtifactsCalendarEditorDateHint, onChange = { form = form.copy(date = it) })

            SettingLine(SettingLineText(text(StringKeys.nativeArtifactsCalendarAllDay)), SettingControl.Switch(form.allDay, { form = form.copy(allDay = it) }), "calendar-edit-all-day")

            // Hiding time and duration keeps their values in `form`, so switching all-day off
            // again brings back what was typed.
            if (!form.allDay) {
                Field(StringKeys.nativeArtifactsCalendarEditorTime, form.time, "calendar-edit-time", errors[EventField.Time], hint = StringKeys.nativeArtifactsCalendarEditorTimeHint, onChange = { form = form.copy(time = it) })
                Field(StringKeys.nativeArtifactsCalendarEditorDuration, form.duration, "calendar-edit-duration", errors[EventField.Duration], number = true, onChange = { form = form.copy(duration = it) })
            }

            // Location and description always get a null error, so any entry for them in `errors`
            // would not be shown.
            Field(StringKeys.nativeArtifactsCalendarEditorLocation, form.location, "calendar-edit-location", error = null, onChange = { form = form.copy(location = it) })
            Field(StringKeys.nativeArtifactsCalendarEditorDescription, form.description, "calendar-edit-description", error = null, lines = DESCRIPTION_LINES, onChange = { form = form.copy(description = it) })

            refusal?.let { InlineStatus(text(it), Modifier, InlineStatusTone.Error) }
        }

        ActionBar(
            primary = ActionBarItem(text(StringKeys.nativeArtifactsCalendarEditorSubmit), "calendar-edit-submit", onClick = {
                when (val result = EventForms.check(form, zone)) {
                    is FormCheck.Refused -> {
                        // Only the field errors change here, so a refusal from an earlier accepted
                        // submit stays visible.
                        errors = result.errors
                    }
                    is FormCheck.Accepted -> {
                        // Clearing `errors` first means an accepted form shows no field errors,
                        // even if the submission is then refused.
                        errors = emptyMap()
                        // A null result is read as acceptance. A non-null key stays on screen and
                        // keeps the sheet open.
                        refusal = submission.submit(result.edit)
                        if (refusal == null) sheet.close()
                    }
                }
            }),
            secondary = ActionBarItem(text(StringKeys.commonCancel), "calendar-edit-cancel", onClick = sheet::close),
        )
    }
}

/**
 * Resolves each key with `text`. A missing hint becomes an empty placeholder, and `number`
 * switches only the keyboard type, not what text is accepted.
 */
@Composable
private fun Field(
    label: StringKey,
    value: String,
    testId: String,
    error: StringKey?,
    hint: StringKey? = null,
    number: Boolean = false,
    lines: IntRange = 1..1,
    onChange: (String) -> Unit,
) {
    LabeledField(text(label)) {
        LifeOSTextField(
            placeholder = hint?.let { text(it) }.orEmpty(),
            text = value,
            onTextChange = onChange,
            testId = testId,
            error = error?.let { text(it) },
            keyboardOptions = if (number) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default,
            lines = lines,
        )
    }
}
