package life.lifeos.core.artifacts

import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlin.math.abs

/**
 * Picks and sizes a [UiRelativeUnit] for a span: under a minute in seconds, under an hour in minutes,
 * under a day in hours, and beyond that calendar days read as days, weeks (7), months (30) or years (365).
 */
object UiRelativeSpans {
    /**
     * Thresholds in seconds.
     */
    private const val MINUTE = 60L
    private const val HOUR = 3_600L
    private const val DAY = 86_400L

    /**
     * Thresholds in calendar days.
     */
    private const val WEEK = 7L
    private const val MONTH = 30L
    private const val YEAR = 365L

    /** The span from [now] to [moment]: negative when it lies in the past. */
    fun between(moment: Instant, now: Instant, zone: ZoneId): UiRelativeSpan {
        // Sign is kept: the result is negative for past moments. Any sub-second part is dropped.
        val seconds = Duration.between(now, moment).seconds
        val magnitude = abs(seconds)
        return when {
            magnitude < MINUTE -> UiRelativeSpan(seconds, UiRelativeUnit.Second)
            // Division truncates toward zero, so 3599 s gives 59 minutes and -90 s gives -1
            // minute.
            magnitude < HOUR -> UiRelativeSpan(seconds / MINUTE, UiRelativeUnit.Minute)
            magnitude < DAY -> UiRelativeSpan(seconds / HOUR, UiRelativeUnit.Hour)
            // Beyond a day, count calendar days in [zone].
            else -> days(ChronoUnit.DAYS.between(now.atZone(zone).toLocalDate(), moment.atZone(zone).toLocalDate()))
        }
    }

    /** The calendar-day span from [now]'s date to a date-only [day] (dates carry no time to subtract). */
    fun between(day: LocalDate, now: Instant, zone: ZoneId): UiRelativeSpan =
        days(ChronoUnit.DAYS.between(now.atZone(zone).toLocalDate(), day))

    /**
     * Truncating division here too: 29 days gives 4 weeks, 45 days gives 1 month, 400 days gives 1
     * year.
     */
    private fun days(days: Long): UiRelativeSpan {
        val magnitude = abs(days)
        return when {
            magnitude < WEEK -> UiRelativeSpan(days, UiRelativeUnit.Day)
            magnitude < MONTH -> UiRelativeSpan(days / WEEK, UiRelativeUnit.Week)
            magnitude < YEAR -> UiRelativeSpan(days / MONTH, UiRelativeUnit.Month)
            else -> UiRelativeSpan(days / YEAR, UiRelativeUnit.Year)
        }
    }
}
