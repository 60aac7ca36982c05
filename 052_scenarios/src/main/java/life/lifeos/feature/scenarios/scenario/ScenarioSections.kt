/*
 * Composable sections of a scenario detail screen, each drawn from a ScheduleView together with
 * the ScenarioModel's source and current State. Most sections work out whether they can be edited
 * from model.source.canManage and !state.busy, plus checks specific to the schedule. Editable rows
 * become LinkRows that call model.edit with an Edit variant, and the rest become read-only
 * ListRows. The on/off switch instead hands model.toggle to the caller's launch. The extension
 * properties at the end map RepeatPreset and ScheduleDelivery values to the string keys these rows
 * display.
 */
package life.lifeos.feature.scenarios.scenario

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.ScheduleDelivery
import life.lifeos.core.contracts.ScheduleRunOutcome
import life.lifeos.core.contracts.ScheduleRunView
import life.lifeos.core.contracts.ScheduleView
import life.lifeos.core.designsystem.LinkRow
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TaskRow
import life.lifeos.core.designsystem.TaskRowState
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.scenarios.ScenarioWords
import life.lifeos.feature.scenarios.rememberScenarioWords
import life.lifeos.feature.scenarios.rules.DailySchedule
import life.lifeos.feature.scenarios.rules.RepeatPreset
import life.lifeos.feature.scenarios.rules.ScheduleState
import life.lifeos.feature.scenarios.rules.agentName

/** Horizontal inset shared by every section card. */
private val Card = Modifier.padding(horizontal = Spacing.step4)

/** The "On" switch. Disabled for a scenario held by someone else. */
@Composable
internal fun ScenarioSwitchSection(
    schedule: ScheduleView,
    state: ScenarioModel.State,
    model: ScenarioModel,
    launch: (suspend () -> Unit) -> Unit,
) {
    // The switch is usable only when all three conditions hold: the user can manage the scenario,
    // ScheduleState.switchable accepts the schedule, and the model is not busy.
    val usable = model.source.canManage && ScheduleState.switchable(schedule) && !state.busy
    SectionCard(Card) {
        // The checked argument is ignored and model.toggle() takes no value, so the model decides
        // the new state itself. The displayed position comes only from schedule.enabled.
        ToggleRow(
            title = text(StringKeys.nativeScenariosDetailEnabled),
            checked = schedule.enabled,
            onCheckedChange = { checked ->
                launch { model.toggle() }
            },
            testId = "scenario-enabled",
            enabled = usable,
        )
    }
    // The owner-only state is shown as an info note.
    if (!model.source.canManage) InfoOwnerOnly()
}

/** The owner-only state as an info note. */
@Composable
private fun InfoOwnerOnly() {
    SectionCard(Card) {
        ListRow(
            title = text(StringKeys.scenariosOwnerOnly),
            testId = "scenario-owner-only",
            onClick = null,
            leading = RowLeading.Icon(IconName.INFO),
        )
    }
}

/** When the trigger fires. On the honest `daily` subset the schedule opens
 *  as repeat + time and each is editable; anything richer keeps its
 *  by-phrase reading in text. */
@Composable
internal fun ScenarioWhenSection(
    schedule: ScheduleView,
    state: ScenarioModel.State,
    model: ScenarioModel,
) {
    val words = rememberScenarioWords()
    // Memoised on the projected cadence wire value.
    val daily = remember(schedule.cadence) {
        // A null result means the cadence is outside the daily subset, and the section then falls
        // back to the text reading below.
        DailySchedule.of(schedule.cadence)
    }
    // A non-null daily is required as well, so a richer cadence is never editable here, even for a
    // user who can manage it.
    val editable = model.source.canManage && daily != null && !state.busy
    SectionHeader(text(StringKeys.nativeScenariosDetailWhen))
    SectionCard(Card) {
        // The text comes from wording.describe(cadence). When that returns null, the raw schedule
        // string is shown instead.
        if (daily == null) {
            ListRow(
                title = text(StringKeys.nativeScenariosDetailRepeat),
                testId = "scenario-repeat",
                onClick = null,
                sub = words.wording.describe(schedule.cadence) ?: schedule.schedule,
            )
        } else {
            // Repeat and time open separate edits, Edit.Repeat and Edit.Time, even though both
            // come from the same DailySchedule.
            RepeatRow(daily, editable) { model.edit(ScenarioModel.Edit.Repeat) }
            TimeRow(daily, words, editable) { model.edit(ScenarioModel.Edit.Time) }
        }
    }
}

@Composable
private fun RepeatRow(daily: DailySchedule, editable: Boolean, onOpen: () -> Unit) {
    val title = text(StringKeys.nativeScenariosDetailRepeat)
    // The label comes from the RepeatPreset.titleKey extension at the end of the file.
    val value = text(daily.preset.titleKey)
    if (editable) {
        LinkRow(title, testId = "scenario-repeat", value = value, onClick = onOpen)
    } else {
        ListRow(title, testId = "scenario-repeat", onClick = null, sub = value)
    }
}

@Composable
private fun TimeRow(
    daily: DailySchedule,
    words: ScenarioWords,
    editable: Boolean,
    onOpen: () -> Unit,
) {
    val title = text(StringKeys.nativeScenariosDetailTime)
    // The formatted clock string is recomputed only when the time or the words instance changes.
    val time = remember(daily.time, words) {
        words.wording.clock(daily.time.hour, daily.time.minute)
    }
    if (editable) {
        LinkRow(title, testId = "scenario-time", value = time, onClick = onOpen)
    } else {
        ListRow(title, testId = "scenario-time", onClick = null, sub = time)
    }
}

/** What the scenario does: the agent and the instruction in full. */
@Composable
internal fun ScenarioWhatSection(
    schedule: ScheduleView,
    state: ScenarioModel.State,
    model: ScenarioModel,
) {
    val editable = model.source.canManage && !state.busy
    // When the source has no agent name, the label for the main chat room kind is shown instead.
    val agent = model.source.agentName ?: text(StringKeys.chatRoomKindMain)
    val prompt = schedule.prompt
    SectionHeader(text(StringKeys.nativeScenariosDetailWhat))
    SectionCard(Card) {
        ListRow(
            title = text(StringKeys.scenariosAgent),
            testId = "scenario-agent",
            onClick = null,
            trailing = RowTrailing.Value(agent),
        )
        // A scenario without a prompt shows no task row, so there is no way to open Edit.Prompt
        // from here.
        if (prompt != null) {
            PromptRow(prompt, editable) { model.edit(ScenarioModel.Edit.Prompt) }
        }
        DeliveryRow(schedule.deliver, editable) { model.edit(ScenarioModel.Edit.Delivery) }
    }
}

@Composable
private fun PromptRow(prompt: String, editable: Boolean, onOpen: () -> Unit) {
    val caption = text(StringKeys.nativeScenariosDetailTask)
    if (editable) {
        LinkRow(prompt, testId = "scenario-task", subtitle = caption, onClick = onOpen)
    } else {
        ListRow(prompt, testId = "scenario-task", onClick = null, sub = caption)
    }
}

@Composable
private fun DeliveryRow(deliver: String?, editable: Boolean, onOpen: () -> Unit) {
    val title = text(StringKeys.nativeScenariosDetailDeliver)
    // A null deliver makes the composable return early, so no delivery row is drawn at all.
    // Otherwise ScheduleDelivery.of maps the wire string to the enum whose titleKey gives the
    // label.
    val value = deliver?.let { text(ScheduleDelivery.of(it).titleKey) } ?: return
    if (editable) {
        LinkRow(title, testId = "scenario-deliver", value = value, onClick = onOpen)
    } else {
        ListRow(title, testId = "scenario-deliver", onClick = null, sub = value)
    }
}

/** The services a scenario holds; nothing is shown when it holds none. */
@Composable
internal fun ScenarioAccessSection(schedule: ScheduleView) {
    // A null access list counts as empty, and the early return skips both the header and the card.
    val access = schedule.access.orEmpty()
    if (access.isEmpty()) return
    SectionHeader(text(StringKeys.nativeScenariosDetailAccess))
    SectionCard(Card) {
        for (service in access) {
            ListRow(
                title = service.service,
                testId = "scenario-access-${service.service}",
                onClick = null,
                leading = RowLeading.Icon(IconName.KEY),
            )
        }
    }
}

/** The scenario's run history, one row per run. */
@Composable
internal fun ScenarioHistory(runs: List<ScheduleRunView>) {
    val words = rememberScenarioWords()
    // The header and its test tag are drawn whether or not there are runs.
    SectionHeader(text(StringKeys.nativeScenariosDetailHistory), modifier = Modifier.testTag("scenario-history"))
    // An empty history shows a single placeholder row in the Queued state, with empty meta and no
    // click handler, and then returns before the run list.
    if (runs.isEmpty()) {
        SectionCard(Card) {
            TaskRow(
                title = text(StringKeys.nativeScenariosDetailNoHistory),
                meta = "",
                state = TaskRowState.Queued,
                onClick = null,
                testId = "scenario-no-history",
            )
        }
        return
    }
    SectionCard(Card) {
        for (run in runs) {
            // If postedAt cannot be parsed, or parse returns null, the meta is an empty string
            // rather than the row being dropped.
            val moment = ServerDate.parse(run.postedAt)?.let { words.moment.format(it) } ?: ""
            TaskRow(
                title = run.summary,
                meta = moment,
                state = run.rowState,
                testId = "scenario-run-${run.runId}",
            )
        }
    }
}

/** The mark follows the recorded outcome: an errored run needs attention. */
private val ScheduleRunView.rowState: TaskRowState
    get() = if (outcome == ScheduleRunOutcome.Error) {
        // Only the Error outcome maps to Attention. Every other outcome is shown as Done.
        TaskRowState.Attention
    } else {
        TaskRowState.Done
    }

/**
 * The when is used as a value, so it has to cover every RepeatPreset, and a new preset without a
 * branch would fail to compile.
 */
val RepeatPreset.titleKey
    get() = when (this) {
        RepeatPreset.EveryDay -> StringKeys.scenariosCadenceEveryDay
        RepeatPreset.Weekdays -> StringKeys.nativeScenariosDetailRepeatWeekdays
        RepeatPreset.Weekends -> StringKeys.nativeScenariosDetailRepeatWeekends
    }

/**
 * Only Local has its own label. Every other delivery value falls through to the origin label.
 */
val ScheduleDelivery.titleKey
    get() = if (this == ScheduleDelivery.Local) {
        StringKeys.nativeScenariosDetailDeliverLocal
    } else {
        StringKeys.nativeScenariosDetailDeliverOrigin
    }
