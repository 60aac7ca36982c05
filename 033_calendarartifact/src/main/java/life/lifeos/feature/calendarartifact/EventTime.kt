package life.lifeos.feature.calendarartifact

import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDate
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * When one occurrence happens.
 *
 * [Timed] is a clock-time occurrence held as the [Instant] it lands on; [AllDay] is a
 * whole-day occurrence held as the [LocalDate]s it spans.
 */
sealed interface EventTime {
    /** A clock-time occurrence with an optional [end]. */
    data class Timed(val start: Instant, val end: Instant?) : EventTime

    /**
     * A whole-day occurrence, [endExclusive] the day after the last one it covers, or `null`
     * for a single-day event.
     */
    data class AllDay(val start: LocalDate, val endExclusive: LocalDate?) : EventTime

    /** The day the occurrence starts on: the local day of a timed start, the start date of an all-day one. */
    fun day(format: TimeFormat): LocalDate = when (this) {
        is Timed -> format.localDay(start)
        is AllDay -> start
    }

    /** The occurrence written out for [format]. */
    fun text(format: TimeFormat, localizer: Localizer): String = when (this) {
        is Timed -> timedText(format, localizer)
        is AllDay -> allDayText(format, localizer)
    }

    /** Just where it falls within its day. */
    fun clockText(format: TimeFormat, localizer: Localizer): String = when (this) {
        is Timed -> end?.let { range(format.clock(start), format.clock(it), localizer) } ?: format.clock(start)
        is AllDay -> localizer.text(StringKeys.nativeArtifactsCalendarAllDay)
    }

    /**
     * A null allDay counts as timed; only an explicit true parses the values as plain dates.
     */
    companion object {
        /**
         * The occurrence the given values state, or `null` when they do not state one
         * whole — a date that cannot be parsed, or a span that does not run forward.
         */
        fun of(startsAt: String, endsAt: String?, allDay: Boolean?): EventTime? =
            if (allDay == true) allDay(startsAt, endsAt) else timed(startsAt, endsAt)

        private fun timed(startsAt: String, endsAt: String?): Timed? {
            val start = ServerDate.parse(startsAt) ?: return null
            if (endsAt == null) return Timed(start, null)
            // An end that is given but cannot be parsed drops the whole occurrence, not just the
            // end.
            val end = ServerDate.parse(endsAt) ?: return null
            // An end before its start contradicts itself; no occurrence is built from it.
            return if (end.isBefore(start)) null else Timed(start, end)
        }

        private fun allDay(startsAt: String, endsAt: String?): AllDay? {
            val start = date(startsAt) ?: return null
            if (endsAt == null) return AllDay(start, null)
            val end = date(endsAt) ?: return null
            // The end is exclusive, so it must fall strictly after the start, since an equal end
            // would cover no day. Timed spans, by contrast, accept an end equal to the start.
            return if (end.isAfter(start)) AllDay(start, end) else null
        }

        /**
         * Accepts only an ISO local date; a value that also carries a time of day fails and yields
         * null.
         */
        private fun date(value: String): LocalDate? = try {
            LocalDate.parse(value)
        } catch (_: DateTimeException) {
            null
        }
    }
}
