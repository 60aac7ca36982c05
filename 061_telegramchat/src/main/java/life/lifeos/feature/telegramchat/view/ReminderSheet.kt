/*
 * Shows the sheet that sets a reminder's date and time (its wall time) and sends it, keeping all
 * of its state in a ReminderForm that changes only through actions.update. Which field is being
 * picked decides what is shown. With none, the sheet shows the presets, the date and time rows,
 * any error, and a submit button. With a date or time picked, a single picker sheet is shown
 * instead. Presets and picks only rewrite the form's wall time. Only submit turns it into a send
 * instant, in the time zone and current time that the TimeFormat supplies.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import java.time.LocalDateTime
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.DateTimeParts
import life.lifeos.core.designsystem.DateTimePickerSheet
import life.lifeos.core.designsystem.DateTimeRequest
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.ReminderTime
import life.lifeos.feature.telegramchat.logic.ReminderWall

/**
 * The "remind me" sheet: two presets (an hour from now, tomorrow morning)
 * above the date and time fields, then a submit. The zone the wall time is
 * read in is named in the sheet header.
 */
@Composable
internal fun ReminderSheet(form: ReminderForm, actions: ReminderActions) {
    // One TimeFormat serves the header's zone id, the preset and submit math, and the row labels,
    // so all of them use the same zone.
    val format = rememberTimeFormat()
    // The picker replaces the sheet rather than stacking on it. Because the wall time lives in the
    // form, closing the picker by setting picking to null brings the sheet back unchanged.
    when (form.picking) {
        // While a submit is busy the sheet cannot be dismissed, and the presets and rows are
        // disabled.
        null -> LifeOSSheet(
            onDismiss = actions.close,
            dismissible = !actions.busy,
            head = SheetHead(
                title = text(StringKeys.telegramRemindAction),
                subtitle = text(StringKeys.telegramRemindZone, mapOf("zone" to format.timeZone.id)),
                closeTestId = "telegram-remind-close",
            ),
        ) {
            Column(
                modifier = Modifier.formColumn().padding(Spacing.step4).testTag("telegram-remind-dialog"),
                verticalArrangement = Arrangement.spacedBy(Spacing.step3),
                horizontalAlignment = Alignment.Start,
            ) {
                Presets(actions, format)
                // Below the fields, a failure reported by actions outranks the form's own invalid
                // flag. With neither set, no status row is drawn.
                WallFields(form, actions, format)
                (actions.failure ?: if (form.invalid) text(StringKeys.telegramRemindInvalid) else null)
                    ?.let { InlineStatus(it, Modifier.testTag("telegram-remind-error"), tone = InlineStatusTone.Error) }
                // The click handler is remembered with form as a key, so each form change builds a
                // new handler and submit always reads the current wall time.
                LifeOSButton(
                    title = text(StringKeys.telegramRemindAction),
                    testId = "telegram-remind-submit",
                    onClick = remember(form, actions, format) {
                        { submit(form, actions, format) }
                    },
                    busy = actions.busy,
                    fullWidth = true,
                )
            }
        }

        // The Date and Time cases both go to one picker, which tells them apart by form.picking.
        WallPick.Date, WallPick.Time -> WallPicker(form, actions)
    }
}

/** Marks the form invalid when the wall time has no send instant, otherwise submits it. */
private fun submit(form: ReminderForm, actions: ReminderActions, format: TimeFormat) {
    // A null result means this wall time has no send instant in this zone, given the current time.
    val sendAt = ReminderTime.sendAt(form.wall, format.now, format.timeZone)
    // The invalid flag is always rewritten. It is set on null and cleared on success, so a stale
    // error goes away once a valid time is sent.
    actions.update { it.copy(invalid = sendAt == null) }
    // Nothing is sent when there is no instant. The user sees only the invalid message.
    if (sendAt != null) actions.submit(sendAt)
}

/** An-hour-from-now and tomorrow-morning presets. */
@Composable
private fun Presets(actions: ReminderActions, format: TimeFormat) {
    // Each button has weight 1f, so the two split the row's width evenly.
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step3)) {
        LifeOSButton(
            title = text(StringKeys.telegramRemindHour),
            testId = "telegram-remind-hour",
            onClick = remember(actions, format) {
                {
                    // A preset only fills in the wall time and clears the invalid flag. The
                    // reminder is still sent only through the submit button.
                    actions.update {
                        it.copy(wall = ReminderTime.inAnHour(format.now, format.timeZone), invalid = false)
                    }
                }
            },
            modifier = Modifier.weight(1f),
            kind = ButtonKind.Secondary,
            fullWidth = true,
            enabled = !actions.busy,
        )
        // Worked the same way as the hour preset, but the wall time comes from
        // ReminderTime.tomorrowMorning.
        LifeOSButton(
            title = text(StringKeys.telegramRemindTomorrow),
            testId = "telegram-remind-tomorrow",
            onClick = remember(actions, format) {
                {
                    actions.update {
                        it.copy(wall = ReminderTime.tomorrowMorning(format.now, format.timeZone), invalid = false)
                    }
                }
            },
            modifier = Modifier.weight(1f),
            kind = ButtonKind.Secondary,
            fullWidth = true,
            enabled = !actions.busy,
        )
    }
}

/** The two pickable fields of the wall reading the presets already filled. */
@Composable
private fun WallFields(form: ReminderForm, actions: ReminderActions, format: TimeFormat) {
    // Builds the click handler that opens the picker for the given field.
    val pick = remember(actions) {
        { field: WallPick -> { actions.update { it.copy(picking = field) } } }
    }
    // Each row shows the current value and opens its picker by setting picking, through the shared
    // pick handler.
    SectionCard {
        ListRow(
            title = text(StringKeys.telegramRemindDate),
            testId = "telegram-remind-date",
            onClick = pick(WallPick.Date),
            trailing = RowTrailing.Value(format.numericDateYear(form.wall.date), true),
            enabled = !actions.busy,
        )
        ListRow(
            title = text(StringKeys.telegramRemindTime),
            testId = "telegram-remind-time",
            onClick = pick(WallPick.Time),
            trailing = RowTrailing.Value(format.clock(form.wall.time), true),
            enabled = !actions.busy,
        )
    }
}

/**
 * Edits the form's wall time in a date or time picker sheet, then returns to the reminder sheet on
 * pick or dismiss.
 */
@Composable
private fun WallPicker(form: ReminderForm, actions: ReminderActions) {
    // Whether the time field is being picked chooses the title, the test id suffix and which parts
    // the picker offers.
    val isTime = form.picking == WallPick.Time
    // The date picker offers both date and time, so picking a date can also change the time. The
    // time picker offers only the time.
    DateTimePickerSheet(
        request = DateTimeRequest(
            title = text(if (isTime) StringKeys.telegramRemindTime else StringKeys.telegramRemindDate),
            initial = LocalDateTime.of(form.wall.date, form.wall.time),
            testId = "telegram-remind-${if (isTime) "time" else "date"}",
            parts = if (isTime) DateTimeParts.Time else DateTimeParts.DateAndTime,
        ),
        onPick = remember(actions) {
            { picked: LocalDateTime ->
                actions.update {
                    // A pick replaces both the date and the time, closes the picker and clears the
                    // invalid flag. Dismissing only closes the picker and keeps the old wall time.
                    it.copy(
                        wall = ReminderWall(picked.toLocalDate(), picked.toLocalTime()),
                        picking = null,
                        invalid = false,
                    )
                }
            }
        },
        onDismiss = remember(actions) { { actions.update { it.copy(picking = null) } } },
    )
}
