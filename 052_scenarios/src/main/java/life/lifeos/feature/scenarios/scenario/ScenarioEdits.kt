/*
 * Shows the edit sheet selected by the scenario model's editing state, plus the delete
 * confirmation, for one scenario's schedule. ScenarioEdits reads the current schedule to seed each
 * sheet. It routes dismissal to model.edit(null) and each pick or save to a save function launched
 * in a coroutine with the model. The private sheets hold no shared state; they report choices
 * through callbacks. Busy and failure flags from the state disable inputs or show errors while a
 * save or delete is running.
 */
package life.lifeos.feature.scenarios.scenario

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.ScheduleDelivery
import life.lifeos.core.designsystem.DateTimeParts
import life.lifeos.core.designsystem.DateTimePickerSheet
import life.lifeos.core.designsystem.DateTimeRequest
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextEditor
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.scenarios.rules.ClockTime
import life.lifeos.feature.scenarios.rules.DailySchedule
import life.lifeos.feature.scenarios.rules.RepeatPreset

/**
 * The per-task edit sheets and delete confirmation of a scenario.
 * Each edit commits through the shared model.
 */
@Composable
internal fun ScenarioEdits(state: ScenarioModel.State, model: ScenarioModel) {
    // The scope belongs to this composable, so any save still running is cancelled by Compose if
    // ScenarioEdits leaves composition.
    val scope = rememberCoroutineScope()
    // With no schedule loaded, nothing is drawn, neither an edit sheet nor the delete
    // confirmation.
    val schedule = state.schedule ?: return
    when (state.editing) {
        ScenarioModel.Edit.Prompt -> PromptSheet(schedule.prompt.orEmpty(), state.busy,
            onDismiss = { model.edit(null) },
            onSave = { text -> scope.launch { saveScenarioPrompt(model, text) } })
        // When the cadence is not a recognised daily schedule, DailySchedule.of yields null, so no
        // preset row is checked.
        ScenarioModel.Edit.Repeat -> RepeatSheet(
            current = DailySchedule.of(schedule.cadence)?.preset,
            onDismiss = { model.edit(null) },
            onPick = { preset -> scope.launch { saveScenarioRepeat(model, preset) } })
        // A missing deliver value leaves current null, so no delivery row is checked.
        ScenarioModel.Edit.Delivery -> DeliverySheet(
            current = schedule.deliver?.let(ScheduleDelivery::of),
            onDismiss = { model.edit(null) },
            onPick = { delivery -> scope.launch { saveScenarioDelivery(model, delivery) } })
        ScenarioModel.Edit.Time -> TimeSheet(DailySchedule.of(schedule.cadence)?.time,
            onDismiss = { model.edit(null) },
            onPick = { time -> scope.launch { saveScenarioTime(model, time) } })
        null -> Unit
    }
    // The delete dialog depends only on confirmingDelete, not on which edit sheet is open.
    if (state.confirmingDelete) DeleteConfirm(schedule.name, state, model)
}

/**
 * The confirm button launches deleteScenario in this dialog's own scope and shows state.busy and
 * state.failure. Cancel calls model.confirmDelete(false) directly, without a coroutine.
 */
@Composable
private fun DeleteConfirm(title: String, state: ScenarioModel.State, model: ScenarioModel) {
    val scope = rememberCoroutineScope()
    ConfirmDialog(
        text = DialogText(
            title = text(StringKeys.nativeScenariosDeleteTitle, mapOf("title" to title)),
            message = text(StringKeys.nativeScenariosDeleteMessage),
            error = state.failure
        ),
        confirm = DialogAction(
            text(StringKeys.nativeScenariosDetailDeleteRow),
            "scenarios-delete-confirm",
            onClick = { scope.launch { deleteScenario(model) } },
            destructive = true,
            icon = IconName.TRASH,
            busy = state.busy
        ),
        cancel = DialogAction(
            text(StringKeys.commonCancel),
            "scenarios-delete-cancel",
            onClick = { model.confirmDelete(false) }
        )
    )
}

/**
 * Edits the scenario's task text in a local draft and passes the untrimmed draft to onSave.
 */
@Composable
private fun PromptSheet(initial: String, busy: Boolean, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // Unkeyed remember keeps the draft across recompositions, so a new initial value does not
    // reset text already typed.
    var draft by remember { mutableStateOf(initial) }
    // While busy, the sheet cannot be dismissed and the editor is disabled.
    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(text(StringKeys.nativeScenariosDetailTask)),
        dismissible = !busy,
        content = {
            Column(
                modifier = Modifier.formColumn().padding(Spacing.step4),
                verticalArrangement = Arrangement.spacedBy(Spacing.step3)
            ) {
                LifeOSTextEditor(
                    text = draft,
                    onTextChange = { draft = it },
                    placeholder = text(StringKeys.nativeScenariosDetailTaskHint),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                    testId = "scenario-task-field"
                )
                // Save stays disabled for blank text or text that matches the original once both
                // are trimmed. For example, with initial "Walk", the draft " Walk " gives equal
                // trimmed values, so the button is disabled.
                LifeOSButton(
                    title = text(StringKeys.commonSave),
                    onClick = { onSave(draft) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = draft.isNotBlank() && draft.trim() != initial.trim(),
                    busy = busy,
                    testId = "scenario-task-save"
                )
            }
        }
    )
}

/**
 * Lists every RepeatPreset in declaration order as a check row. Tapping a row calls onPick at
 * once; there is no separate save step.
 */
@Composable
private fun RepeatSheet(current: RepeatPreset?, onDismiss: () -> Unit, onPick: (RepeatPreset) -> Unit) {
    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(text(StringKeys.nativeScenariosDetailRepeat)),
        content = {
            Column(modifier = Modifier.formColumn().padding(Spacing.step4)) {
                SectionCard {
                    // Test ids use the lowercased enum name, e.g. scenario-repeat- followed by the
                    // preset's name in lower case.
                    RepeatPreset.entries.forEach { preset ->
                        SelectionRow(
                            title = text(preset.titleKey),
                            selected = preset == current,
                            onClick = { onPick(preset) },
                            mark = SelectionMarkKind.Check,
                            testId = "scenario-repeat-${preset.name.lowercase()}"
                        )
                    }
                }
            }
        }
    )
}

/**
 * Lists the ScheduleDelivery.known options as check rows, reporting the tapped one through onPick.
 */
@Composable
private fun DeliverySheet(current: ScheduleDelivery?, onDismiss: () -> Unit, onPick: (ScheduleDelivery) -> Unit) {
    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(text(StringKeys.nativeScenariosDetailDeliver)),
        content = {
            Column(modifier = Modifier.formColumn().padding(Spacing.step4)) {
                SectionCard {
                    // Test ids use each option's raw value.
                    ScheduleDelivery.known.forEach { delivery ->
                        SelectionRow(
                            title = text(delivery.titleKey),
                            selected = delivery == current,
                            onClick = { onPick(delivery) },
                            mark = SelectionMarkKind.Check,
                            testId = "scenario-deliver-${delivery.raw}"
                        )
                    }
                }
            }
        }
    )
}

/**
 * Wraps the shared date-time picker in time-only mode and converts the chosen value into a
 * ClockTime.
 */
@Composable
private fun TimeSheet(current: ClockTime?, onDismiss: () -> Unit, onPick: (ClockTime) -> Unit) {
    // The picker edits the time-of-day; the fixed date is discarded on save, only the
    // clock time is passed on.
    val initial = remember(current) {
        // Keyed on current, the initial value is rebuilt whenever the stored time changes. With no
        // stored time, both fields fall back, giving 09:00.
        LocalDateTime.of(LocalDate.of(2000, 1, 1), LocalTime.of(current?.hour ?: DEFAULT_HOUR, current?.minute ?: 0))
    }
    // Only hour and minute reach ClockTime; any seconds in the picked value are dropped.
    DateTimePickerSheet(
        request = DateTimeRequest(
            title = text(StringKeys.nativeScenariosDetailTimeTitle),
            initial = initial,
            testId = "scenario-time-picker",
            parts = DateTimeParts.Time
        ),
        onPick = { chosen -> onPick(ClockTime(chosen.hour, chosen.minute)) },
        onDismiss = onDismiss
    )
}

/**
 * Hour preselected in the time picker when the schedule has no time; minutes default to zero.
 */
private const val DEFAULT_HOUR = 9
