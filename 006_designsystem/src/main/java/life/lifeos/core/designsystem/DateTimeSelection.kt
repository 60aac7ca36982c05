package life.lifeos.core.designsystem

import androidx.compose.material3.SelectableDates
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlin.ranges.ClosedRange

/**
 * Conversions between civil date-times and the day timestamps of the date
 * picker. A day is represented as its UTC midnight, so no device time zone
 * is involved in either direction.
 */
object DateTimeSelection {
    /** The UTC-midnight timestamp of [value]'s date. */
    fun dayMillis(value: LocalDateTime) = value.toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

    /** Rebuilds a date-time from a day timestamp and a time; no day gives null. */
    fun combine(dayMillis: Long?, hour: Int, minute: Int): LocalDateTime? = dayMillis?.let { dayOf(it).atTime(hour, minute) }

    /** Confines selectable days and years to the inclusive range [days]. */
    fun within(days: ClosedRange<LocalDate>): SelectableDates = object : SelectableDates {
        // Timestamps are read as UTC days, matching dayMillis, so the device zone cannot shift a
        // day; both range ends are selectable.
        override fun isSelectableDate(utcTimeMillis: Long) = dayOf(utcTimeMillis) in days

        // Every year the range touches stays open; out-of-range days within those years are still
        // rejected by isSelectableDate.
        override fun isSelectableYear(year: Int) = year in days.start.year..days.endInclusive.year
    }

    /** A UTC-midnight timestamp back to its civil date; the inverse of [dayMillis]. */
    internal fun dayOf(millis: Long): LocalDate = Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC).toLocalDate()
}
