/*
 * Shows a bottom sheet whose date picker, time input or both are chosen by the request's parts,
 * with both pickers seeded from the request's initial date-time. Done merges the chosen day's
 * millis with the picked hour and minute through DateTimeSelection.combine, passes a non-null
 * result to onPick, then closes the sheet. Cancel only closes. Two private helpers map Palette
 * tokens onto Material 3's colour slots, and the file-wide opt-in allows the experimental picker
 * APIs.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerColors
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.TimePickerColors
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.TimeInput
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import java.time.LocalDateTime
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.StringKeys

/** A bottom sheet with Material 3's own date and/or time pickers,
 *  over the project's [LifeOSSheet]. */
@Composable
fun DateTimePickerSheet(
    request: DateTimeRequest,
    onPick: (LocalDateTime) -> Unit,
    onDismiss: () -> Unit,
) {
    // Seeds the date selection, the time fields and the day used in time-only mode.
    val initial = request.initial
    // With no days limit every date is selectable; otherwise the picker only allows what
    // DateTimeSelection.within returns for those days.
    val daySelectable = request.days?.let(DateTimeSelection::within) ?: DatePickerDefaults.AllDates
    // Remembered state reads its initial values only on first composition, so a later change to
    // request.initial does not reset a sheet that is already showing.
    val dateState = rememberDatePickerState(
        initialSelectedDateMillis = DateTimeSelection.dayMillis(initial),
        selectableDates = daySelectable,
    )
    // The time state is created even for date-only requests: Done still reads its hour and minute,
    // which stay at the initial ones because no TimeInput is shown.
    val timeState = rememberTimePickerState(
        initialHour = initial.hour,
        initialMinute = initial.minute,
        // The Russian catalog uses the 24-hour clock.
        is24Hour = LocalLocalizer.current.locale == CatalogLocale.Ru,
    )
    // The content lambda receives a control object, and both buttons close the sheet through it.
    LifeOSSheet(
        onDismiss = onDismiss,
        style = SheetStyle(true, true),
        head = SheetHead(title = request.title),
    ) { control ->
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .formColumn()
                .padding(Spacing.step4)
                .testTag(request.testId + "-picker"),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            // A Time request shows no date picker, a Date request shows no time input, and any
            // other parts value shows both. The mode toggle is hidden, so the date picker stays in
            // its calendar view.
            if (request.parts != DateTimeParts.Time)
                DatePicker(state = dateState, colors = dateColors(), showModeToggle = false)
            if (request.parts != DateTimeParts.Date)
                TimeInput(state = timeState, colors = timeColors())
            // The two buttons share the row equally through weight(1f).
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
                verticalAlignment = Alignment.Top,
            ) {
                // Cancel closes without calling onPick, so the initial value is left unchanged.
                LifeOSButton(
                    title = text(StringKeys.commonCancel),
                    testId = request.testId + "-cancel",
                    onClick = control::close,
                    modifier = Modifier.weight(1f),
                    kind = ButtonKind.Secondary,
                    fullWidth = true,
                )
                // In time-only mode the day comes from the initial value, so initial 2024-03-05
                // 09:00 with 14:30 picked yields 2024-03-05 14:30. Otherwise the button is
                // disabled until a day is selected. When combine returns null, onPick is skipped,
                // but the sheet still closes.
                LifeOSButton(
                    title = text(StringKeys.nativeCommonDone),
                    testId = request.testId + "-done",
                    onClick = {
                        val date = if (request.parts == DateTimeParts.Time) DateTimeSelection.dayMillis(initial)
                        else dateState.selectedDateMillis
                        DateTimeSelection.combine(date, timeState.hour, timeState.minute)?.let(onPick)
                        control.close()
                    },
                    modifier = Modifier.weight(1f),
                    fullWidth = true,
                    enabled = request.parts == DateTimeParts.Time || dateState.selectedDateMillis != null,
                )
            }
        }
    }
}

/** The shared palette over M3's date picker, all from [Palette] tokens. */
@Composable
private fun dateColors(): DatePickerColors = DatePickerDefaults.colors(
    containerColor = Palette.canvas,
    titleContentColor = Palette.inkMuted,
    headlineContentColor = Palette.ink,
    weekdayContentColor = Palette.inkMuted,
    subheadContentColor = Palette.inkMuted,
    navigationContentColor = Palette.inkSecondary,
    yearContentColor = Palette.ink,
    currentYearContentColor = Palette.accent,
    selectedYearContentColor = Palette.onAccent,
    selectedYearContainerColor = Palette.accent,
    dayContentColor = Palette.ink,
    disabledDayContentColor = Palette.inkFaint,
    selectedDayContentColor = Palette.onAccent,
    selectedDayContainerColor = Palette.accent,
    todayContentColor = Palette.accent,
    todayDateBorderColor = Palette.accent,
    dividerColor = Palette.line,
)

/** The matching time-input palette from the same tokens. */
@Composable
private fun timeColors(): TimePickerColors = TimePickerDefaults.colors(
    containerColor = Palette.canvas,
    periodSelectorBorderColor = Palette.line,
    periodSelectorSelectedContainerColor = Palette.accentSoft,
    periodSelectorUnselectedContainerColor = Palette.surface,
    periodSelectorSelectedContentColor = Palette.ink,
    periodSelectorUnselectedContentColor = Palette.inkSecondary,
    timeSelectorSelectedContainerColor = Palette.accentSoft,
    timeSelectorUnselectedContainerColor = Palette.bgSubtle,
    timeSelectorSelectedContentColor = Palette.ink,
    timeSelectorUnselectedContentColor = Palette.ink,
)
