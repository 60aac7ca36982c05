package life.lifeos.feature.scenarios.rules

import java.time.LocalTime

import life.lifeos.core.contracts.ScheduleCadenceOnce

/** One scheduled run: the scenario entry, its optional clock time, and whether it repeats. */
data class CalendarRun(
    val entry: ScenarioEntry,
    val time: LocalTime?,
) {
    /** True unless the entry's schedule cadence is a single one-time run. */
    val repeating: Boolean
        get() = entry.schedule.cadence !is ScheduleCadenceOnce
}
