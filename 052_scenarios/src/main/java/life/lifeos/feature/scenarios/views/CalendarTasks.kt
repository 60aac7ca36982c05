/*
 * Renders the scheduled tasks as a calendar of days, grouped by week, with one titled section per
 * day. CalendarTasks reads the shared scenario time context for today and the time zone, and asks
 * ScheduleCalendar to group the board's entries into days. It then renders each day through
 * CalendarDaySection, under a title built by dayTitle. Each row's subtitle comes from runMeta, and
 * tapping a row hands that run's entry to model.open.
 */
package life.lifeos.feature.scenarios.views

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.LocalDate
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TaskRow
import life.lifeos.core.designsystem.TaskRowState
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.scenarios.LocalScenarioTime
import life.lifeos.feature.scenarios.ScenarioWords
import life.lifeos.feature.scenarios.ScenariosModel
import life.lifeos.feature.scenarios.rememberScenarioWords
import life.lifeos.feature.scenarios.rules.CalendarDay
import life.lifeos.feature.scenarios.rules.CalendarRun
import life.lifeos.feature.scenarios.rules.ScheduleCalendar
import life.lifeos.feature.scenarios.rules.agentName

/**
 * Tasks as a week calendar: one section per day, each a [SectionHeader] day title over the
 * day's scheduled runs as [TaskRow]s. Tapping a row opens its entry. An empty week shows an
 * empty state instead.
 */
@Composable
fun CalendarTasks(model: ScenariosModel) {
    ScheduleViewHost(model = model, testId = "tasks-calendar") { state ->
        val st = LocalScenarioTime.current.context.collectAsStateWithLifecycle().value
        // Keyed on both the board and the time context, so the week is regrouped when entries
        // change and also when today or the zone changes, for example after midnight.
        val week = remember(state.board, st) {
            ScheduleCalendar.week(state.board.entries, st.today, st.zone)
        }
        if (week.isEmpty()) {
            EmptyState(
                icon = IconName.CALENDAR,
                title = text(StringKeys.nativeTasksCalendarEmpty),
                testId = "tasks-calendar-empty",
            )
            // Returns from the host lambda only, so no day sections are emitted after the empty
            // state.
            return@ScheduleViewHost
        }
        val loc = LocalLocalizer.current
        val time = LocalScenarioTime.current
        // Rebuilt when the localizer or the time context changes, so titles follow the current
        // language and zone.
        val format = remember(loc, st) { TimeFormat(loc, time.environment) }
        week.forEach { day ->
            CalendarDaySection(
                day = day,
                title = dayTitle(day.date, st.today, format),
                model = model,
            )
        }
    }
}

/** Day section title; today and tomorrow get their own wording, other days lead with the weekday. */
private fun dayTitle(date: LocalDate, today: LocalDate, format: TimeFormat): String {
    // Midnight of the date in the formatter's zone, turned into an instant because dayMonth
    // formats instants rather than local dates.
    val anchor = date.atStartOfDay(format.timeZone).toInstant()
    val dayMonth = format.dayMonth(anchor)
    // Branches are matched by LocalDate equality. If today is a Monday, Monday's section gets the
    // today wording and Tuesday's gets tomorrow. Wednesday and every later day fall to the weekday
    // form.
    return when (date) {
        today -> format.localizer.text(
            StringKeys.nativeTasksCalendarToday,
            mapOf("date" to dayMonth),
        )

        today.plusDays(1) -> format.localizer.text(
            StringKeys.nativeTasksCalendarTomorrow,
            mapOf("date" to dayMonth),
        )

        else -> format.localizer.text(
            StringKeys.nativeTasksCalendarDay,
            mapOf("weekday" to format.weekdayName(date), "date" to dayMonth),
        )
    }
}

@Composable
private fun CalendarDaySection(day: CalendarDay, title: String, model: ScenariosModel) {
    val words = rememberScenarioWords()
    SectionHeader(title = title, modifier = Modifier.testTag("tasks-calendar-day"))
    SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4)) {
        // Rows keep the order of day.runs as ScheduleCalendar produced them.
        day.runs.forEach { run ->
            TaskRow(
                title = run.entry.schedule.name,
                meta = runMeta(run, words),
                state = if (run.entry.schedule.enabled) TaskRowState.Queued else TaskRowState.Paused,
                testId = "tasks-calendar-run",
                repeating = run.repeating,
                onClick = remember(model, run) { { model.open(run.entry) } },
            )
        }
    }
}

/** Row subtitle: the run's time (or the schedule's cadence text) and the owning agent; paused entries use their own wording. */
@Composable
private fun runMeta(run: CalendarRun, words: ScenarioWords): String {
    val schedule = run.entry.schedule
    // The subtitle prefers the run's exact clock time. Without one it falls back to the cadence
    // description, and then to the schedule's raw text.
    val time = run.time?.let { words.wording.clock(it.hour, it.minute) }
        ?: words.wording.describe(schedule.cadence)
        ?: schedule.schedule
    // Entries whose source has no agent name are labelled with the main chat room wording.
    val agent = run.entry.source.agentName
        ?: text(StringKeys.chatRoomKindMain)
    // Disabled schedules use the paused wording, matching the Paused row state set in
    // CalendarDaySection.
    return if (!schedule.enabled) {
        text(StringKeys.nativeTasksCalendarPaused, mapOf("time" to time, "agent" to agent))
    } else {
        text(StringKeys.nativeScenariosRowSubtitle, mapOf("when" to time, "agent" to agent))
    }
}
