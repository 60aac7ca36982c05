package life.lifeos.feature.calendarartifact

import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import life.lifeos.core.artifacts.CalendarEntry
import life.lifeos.core.artifacts.GeneratedFile

/**
 * Turning what the card shows into device-facing values.
 */
internal object CalendarExports {
    /** The face as one `.ics` event under [uid]. */
    fun icsEvent(face: CalendarEventFace, uid: String): IcsEvent =
        IcsEvent(
            uid = uid,
            title = face.title,
            time = face.time,
            location = face.location,
            guests = face.guests,
            reminderMinutes = face.reminderMinutes,
        )

    /**
     * The whole event as one `.ics` file. Carries everything the card shows: the venue, the named
     * guest chips, and the reminder lead.
     */
    fun file(face: CalendarEventFace, uid: String): GeneratedFile =
        file(listOf(icsEvent(face, uid)), face.title)

    /**
     * The day as one `.ics` file holding every entry. The file is titled with the date and is
     * empty, never absent, when the day is.
     */
    fun dayFile(face: CalendarDayFace, uid: String): GeneratedFile {
        // Each event gets the day's uid plus its 1-based position, so uid "d" yields "d-1", "d-2"
        // and no two events in the file share a UID.
        val events = face.events.mapIndexed { index, event ->
            icsEvent(event, "$uid-${index + 1}")
        }
        // LocalDate.toString gives the ISO yyyy-MM-dd form; an empty day still yields a calendar
        // document, just with no events.
        return file(events, face.date.toString())
    }

    /**
     * Shared by the single-event and whole-day exports; bytes are UTF-8 so non-ASCII titles,
     * venues and guest names are kept.
     */
    private fun file(events: List<IcsEvent>, title: String): GeneratedFile = GeneratedFile.titled(
        title = title,
        fallback = "event",
        extension = "ics",
        mime = "text/calendar",
        bytes = IcsCalendar.document(events).toByteArray(Charsets.UTF_8),
    )

    /** The system calendar entry for this face. */
    fun entry(face: CalendarEventFace): CalendarEntry = when (val time = face.time) {
        is EventTime.Timed -> CalendarEntry(
            title = face.title,
            startMillis = time.start.toEpochMilli(),
            endMillis = time.end?.toEpochMilli(),
            allDay = false,
            location = face.location,
        )
        is EventTime.AllDay -> CalendarEntry(
            title = face.title,
            // All-day entries are stored at UTC midnight; a missing end means a single day.
            startMillis = time.start.utcMidnight(),
            endMillis = (time.endExclusive ?: time.start.plusDays(1)).utcMidnight(),
            allDay = true,
            location = face.location,
        )
    }

    /** The start of [day] in [zone], as epoch millis. */
    fun dayMillis(day: LocalDate, zone: ZoneId): Long = day.atStartOfDay(zone).toInstant().toEpochMilli()

    /**
     * Fixed to UTC rather than a device zone, unlike dayMillis, so all-day bounds don't shift with
     * the device's zone.
     */
    private fun LocalDate.utcMidnight(): Long = atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
}
