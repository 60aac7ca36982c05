package life.lifeos.feature.calendarartifact

import java.time.Duration
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * An event read out so a person may correct it. The text fields are strings the person can edit;
 * [allDay] and [span] (whole days) are part of the shape because they change what [EventForms.check]
 * will accept.
 */
data class EventForm(
    val title: String,
    val date: String,
    val time: String,
    val duration: String,
    val location: String,
    val description: String,
    val allDay: Boolean,
    /** Whole days an all-day event spans (1 = the one day). */
    val span: Long = 1,
) {
    companion object {
        /** The form for a face, in the person's own [zone]: a timed event reads its start there, an
         *  all-day event reads its first day and how many days it spans. */
        fun of(face: CalendarEventFace, zone: ZoneId): EventForm {
            // A timed event with no end leaves the duration blank, which EventForms.check reads as
            // no end.
            return when (val moment = face.time) {
                is EventTime.Timed -> {
                    val start = moment.start.atZone(zone)
                    EventForm(
                        title = face.title,
                        date = start.toLocalDate().toString(),
                        time = start.format(clock),
                        duration = moment.end?.let { Duration.between(moment.start, it).toMinutes().toString() }
                            .orEmpty(),
                        location = face.location.orEmpty(),
                        description = "",
                        allDay = false,
                    )
                }

                is EventTime.AllDay -> {
                    // With no end the event spans its one day; an end three days after the start
                    // gives a span of 3, which check turns back into a last day two days after the
                    // start.
                    val span = moment.endExclusive?.let { ChronoUnit.DAYS.between(moment.start, it) } ?: 1L
                    EventForm(
                        title = face.title,
                        date = moment.start.toString(),
                        time = "",
                        duration = "",
                        location = face.location.orEmpty(),
                        description = "",
                        allDay = true,
                        span = span,
                    )
                }
            }
        }

        /**
         * Zero-padded, so 9:05 reads 09:05; the H:mm parser in EventForms reads it back unchanged.
         */
        private val clock = DateTimeFormatter.ofPattern("HH:mm")
    }
}
