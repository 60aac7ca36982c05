/*
 * Turns a calendar day artifact into its rendered face by parsing the date, converting each event
 * and dropping a blank calendar name, with any failure yielding null for the whole day.
 */
package life.lifeos.feature.calendarartifact

import java.time.DateTimeException
import java.time.LocalDate
import life.lifeos.core.contracts.CalendarDayArtifact

/** The day's rendered face. */
data class CalendarDayFace(
    val date: LocalDate,
    val events: List<CalendarEventFace>,
    val calendar: String?,
) {
    companion object {
        /** null on an invalid date or any invalid event. */
        fun of(day: CalendarDayArtifact): CalendarDayFace? {
            val date =
                try {
                    // Parses ISO yyyy-MM-dd text, and a parse failure is a DateTimeException.
                    LocalDate.parse(day.date)
                } catch (e: DateTimeException) {
                    return null
                }
            // map is inline, so this return null leaves of itself: one invalid event rejects the
            // whole day instead of being skipped.
            val events = day.events.map { CalendarEventFace.of(it) ?: return null }
            // An empty or whitespace-only name becomes null.
            val calendar = day.calendar?.takeIf { it.isNotBlank() }
            return CalendarDayFace(date, events, calendar)
        }
    }
}
