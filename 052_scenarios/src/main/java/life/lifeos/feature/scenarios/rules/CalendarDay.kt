package life.lifeos.feature.scenarios.rules

import java.time.LocalDate

/** One calendar day: the day's date plus the runs that fall on it. */
data class CalendarDay(
    val date: LocalDate,
    val runs: List<CalendarRun>,
)
