package life.lifeos.feature.scenarios.rules

import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

import life.lifeos.core.contracts.ScheduleCadence
import life.lifeos.core.contracts.ScheduleCadenceCron
import life.lifeos.core.contracts.ScheduleCadenceInterval
import life.lifeos.core.contracts.ScheduleCadenceOnce
import life.lifeos.core.format.ServerDate

/**
 * The runs of the schedules over one week, grouped per day. Each run carries its time of day
 * when it can be resolved; cron expressions are read through [CronShape].
 */
object ScheduleCalendar {
    /** The week the calendar covers: today plus six. */
    private const val DAYS = 7L

    /** Intervals shorter than this are shown on every day without a time. */
    private const val MINUTES_IN_DAY = 24L * 60L

    private val WEEKEND = setOf(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY)

    /**
     * Occurrences for the week starting at [today]: every (date, time) — time null when
     * unresolvable — for every non-completed entry, days without runs dropped. Within a day,
     * runs without a time come first, then by time, then by schedule name.
     */
    fun week(entries: List<ScenarioEntry>, today: LocalDate, zone: ZoneId): List<CalendarDay> {
        // Ordered from today to today plus six, and the result keeps this order.
        val days = (0 until DAYS).map { today.plusDays(it) }
        val runs = entries
            .filterNot { ScheduleState.of(it.schedule.state) == ScheduleState.Completed }
            .flatMap { entry ->
                occurrences(entry, days, zone).map { (date, time) -> date to CalendarRun(entry, time) }
            }
        // false sorts before true, so untimed runs lead. Timed runs follow by time, and the
        // schedule name breaks ties so runs at the same time keep a stable order.
        val byTime = compareBy<CalendarRun>({ it.time != null }, { it.time }, { it.entry.schedule.name })
        return days
            .mapNotNull { day -> runs.filter { it.first == day }.map { it.second }.sortedWith(byTime).takeIf { it.isNotEmpty() }?.let { CalendarDay(day, it) } }
    }

    /** One entry's occurrences inside the given days, resolved through the schedule's cadence; without a typed cadence the raw schedule expression is read as cron. */
    private fun occurrences(entry: ScenarioEntry, days: List<LocalDate>, zone: ZoneId): List<Pair<LocalDate, LocalTime?>> {
        val schedule = entry.schedule
        val raw = when (val cadence = schedule.cadence) {
            is ScheduleCadenceOnce -> listOfNotNull(ServerDate.parse(cadence.runAt)?.let { it.toLocal(zone) })
            is ScheduleCadenceInterval -> interval(cadence.minutes, schedule.nextRunAt, days, zone)
            is ScheduleCadenceCron -> cron(cadence.expression, schedule.nextRunAt, days, zone)
            // No typed cadence: fall back to the raw schedule expression.
            is ScheduleCadence.Unknown, null -> cron(schedule.schedule, schedule.nextRunAt, days, zone)
        }
        // Once runs and single next runs may fall outside the week, so they are dropped here.
        return raw.filter { it.first in days }
    }

    /** A recognized shape projects onto the matching days; an unrecognized expression yields only the next run. */
    private fun cron(expression: String, nextRunAt: String?, days: List<LocalDate>, zone: ZoneId): List<Pair<LocalDate, LocalTime?>> {
        // For an unrecognized expression, fall back to the next run alone. There is none if
        // nextRunAt is absent or unparseable.
        val shape = CronShape.parse(expression)
            ?: return listOfNotNull(nextRunAt?.let { ServerDate.parse(it) }?.let { it.toLocal(zone) })
        return days.filter { it.runsOn(shape) }.map { it to shape.time }
    }

    /** Sub-day intervals mark every day without a time; longer ones walk the runs from the next run until the end of the week. */
    private fun interval(minutes: Long, nextRunAt: String?, days: List<LocalDate>, zone: ZoneId): List<Pair<LocalDate, LocalTime?>> {
        // For example, 90 minutes fires many times a day, so each day gets one run without a time.
        if (minutes < MINUTES_IN_DAY) return days.map { it to null }
        val first = nextRunAt?.let { ServerDate.parse(it) } ?: return emptyList()
        // This end is exclusive: midnight in the zone after the last day, so a run at 23:59 on the
        // seventh day is kept.
        val end = days.last().plusDays(1).atStartOfDay(zone).toInstant()
        // A nextRunAt before today still starts the walk, and occurrences() drops the dates
        // outside the week. Steps here are at least a day: 1440 minutes from Mon 09:00 gives one
        // 09:00 run per day through Sun.
        return generateSequence(first) { it.plus(Duration.ofMinutes(minutes)) }.takeWhile { it < end }.map { it.toLocal(zone) }.toList()
    }

    private fun Instant.toLocal(zone: ZoneId): Pair<LocalDate, LocalTime> {
        val local = atZone(zone)
        // Seconds and nanos are cut so times sort and display at minute precision.
        return local.toLocalDate() to local.toLocalTime().withSecond(0).withNano(0)
    }

    /** Whether a shape fires on the given day; minute and hour intervals fire every day. */
    private fun LocalDate.runsOn(shape: CronShape): Boolean = when (shape) {
        is CronShape.Daily, is CronShape.Hourly -> true
        is CronShape.Weekdays -> dayOfWeek !in WEEKEND
        is CronShape.Weekends -> dayOfWeek in WEEKEND
        is CronShape.Weekly -> shape.days.contains(dayOfWeek.value % 7) // DayOfWeek.value is ISO (Mon=1..Sun=7); cron day-of-week counts from Sunday=0, so Sunday maps 7→0.
        is CronShape.Monthly -> dayOfMonth == shape.day
        is CronShape.EveryMinutes, is CronShape.EveryHours -> true
    }

    /** The time of day of a shape; minute and hour intervals have none. */
    private val CronShape.time: LocalTime? get() = when (this) {
        is CronShape.EveryMinutes, is CronShape.EveryHours, is CronShape.Hourly -> null
        is CronShape.Daily -> LocalTime.of(hour, minute)
        is CronShape.Weekdays -> LocalTime.of(hour, minute)
        is CronShape.Weekends -> LocalTime.of(hour, minute)
        is CronShape.Weekly -> LocalTime.of(hour, minute)
        is CronShape.Monthly -> LocalTime.of(hour, minute)
    }
}
