/*
 * Picks which stamp a chat-list row shows for a moment, by counting calendar days between that
 * moment and now in the viewer's zone.
 */
package life.lifeos.core.sync

import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** Which stamp a chat-list row shows for a moment, by calendar days in the viewer's zone. */
sealed interface RowTimeStamp {
    /** The same day: the time of day. */
    data class Clock(val date: Instant) : RowTimeStamp

    data object Yesterday : RowTimeStamp

    /** Two to six days back: the weekday. */
    data class Weekday(val date: Instant) : RowTimeStamp

    /** Earlier this year, or ahead of today: day and month. */
    data class DayMonth(val date: Instant) : RowTimeStamp

    /** An earlier year: the full date. */
    data class DayMonthYear(val date: Instant) : RowTimeStamp

    companion object {
        fun of(moment: Instant, now: Instant, zone: ZoneId): RowTimeStamp {
            val day = moment.atZone(zone).toLocalDate()
            val today = now.atZone(zone).toLocalDate()
            // Days are counted between local dates, not 24-hour spans. A moment at 23:50
            // yesterday, seen at 00:10 today, is one day back and shows Yesterday.
            val back = ChronoUnit.DAYS.between(day, today)
            return when {
                back == 0L -> Clock(moment)
                back == 1L -> Yesterday
                back in 2L..6L -> Weekday(moment)
                // A future moment gives a negative count and shows DayMonth even when it falls in
                // another year. A day seven or more back in the current year also shows DayMonth.
                day.year == today.year || back < 0 -> DayMonth(moment)
                else -> DayMonthYear(moment)
            }
        }
    }
}
