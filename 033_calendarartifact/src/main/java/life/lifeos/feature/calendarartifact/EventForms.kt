package life.lifeos.feature.calendarartifact

import java.time.DateTimeException
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Turns a submitted [EventForm] into the edit a person is approving, and that edit into the draft text.
 */
object EventForms {

    /** Longest duration accepted, in minutes (31 days). */
    private const val MAX_MINUTES = 44640

    /** A time of day the person typed: 18:30. */
    private val clock = DateTimeFormatter.ofPattern("H:mm")

    /** The edited values, or the reasons they are not usable. */
    fun check(form: EventForm, zone: ZoneId): FormCheck {
        // Insertion order keeps the errors in form order: title, date, time, duration.
        val errors = LinkedHashMap<EventField, StringKey>()
        if (form.title.isBlank()) errors[EventField.Title] = StringKeys.nativeArtifactsCalendarEditorNameMissing

        val day = parseDate(form.date)
        if (day == null) errors[EventField.Date] = StringKeys.nativeArtifactsCalendarEditorDateInvalid

        // An all-day form ignores its time and duration text, so neither can refuse it.
        val time = if (form.allDay) null else parseTime(form.time)
        if (!form.allDay && time == null) errors[EventField.Time] = StringKeys.nativeArtifactsCalendarEditorTimeInvalid

        // A duration is optional; a non-blank one that is not a number of minutes is not.
        val minutes = if (form.allDay || form.duration.isBlank()) null else form.duration.trim().toIntOrNull()?.takeIf { it in 1..MAX_MINUTES }
        // Zero, a negative number, a decimal, text such as 90m, or more than 44640 is refused; 90
        // means an hour and a half.
        if (!form.allDay && form.duration.isNotBlank() && minutes == null) {
            errors[EventField.Duration] = StringKeys.nativeArtifactsCalendarEditorDurationInvalid
        }

        // A null day is already an error; this test only lets day be used as non-null below.
        if (errors.isNotEmpty() || day == null) return FormCheck.Refused(errors)

        // A span of zero or less counts as one day; a span of 3 ends two days after the start.
        val moment = if (form.allDay) {
            // The last day is inclusive: a span of one ends on the start day.
            EditedTime.AllDay(day, day.plusDays(maxOf(1L, form.span) - 1))
        } else {
            // A wall time skipped or repeated by a clock change is resolved by ZonedDateTime's
            // rules for the zone.
            val start = day.atTime(requireNotNull(time)).atZone(zone)
            // plusMinutes counts elapsed time, so an event across a clock change still lasts its
            // minutes.
            EditedTime.Timed(start, minutes?.let { start.plusMinutes(it.toLong()) })
        }
        return FormCheck.Accepted(
            EventEdit(
                title = form.title.trim(),
                time = moment,
                location = form.location.trim(),
                description = form.description.trim(),
            ),
        )
    }

    /** The turn it becomes, in the person's language. [original] is the event as it stands. */
    fun draft(original: String, edit: EventEdit, localizer: Localizer): String {
        val lines = buildList {
            add(line(StringKeys.nativeArtifactsCalendarEditorName, edit.title, localizer))
            when (val moment = edit.time) {
                is EditedTime.Timed -> {
                    add(line(StringKeys.nativeArtifactsCalendarEditorTime, moment.start.toOffsetDateTime().toString(), localizer))
                    moment.end?.let { add(line(StringKeys.nativeArtifactsCalendarEditorEnd, it.toOffsetDateTime().toString(), localizer)) }
                }

                is EditedTime.AllDay -> {
                    add(line(StringKeys.nativeArtifactsCalendarEditorDate, moment.first.toString(), localizer))
                    // A one-day event writes no end line.
                    if (moment.last != moment.first) add(line(StringKeys.nativeArtifactsCalendarEditorEnd, moment.last.toString(), localizer))
                    add(localizer.text(StringKeys.nativeArtifactsCalendarAllDay))
                }
            }
            if (edit.location.isNotEmpty()) add(line(StringKeys.nativeArtifactsCalendarEditorLocation, edit.location, localizer))
            if (edit.description.isNotEmpty()) add(line(StringKeys.nativeArtifactsCalendarEditorDescription, edit.description, localizer))
        }
        return localizer.text(
            StringKeys.nativeArtifactsCalendarEditorDraft,
            mapOf("original" to original, "fields" to lines.joinToString("\n")),
        )
    }

    private fun line(label: StringKey, value: String, localizer: Localizer): String =
        localizer.text(StringKeys.nativeArtifactsCalendarEditorDraftLine, mapOf("label" to localizer.text(label), "value" to value))

    /** A date the person typed, 2026-04-09. Kept honest rather than guessed at, because a guessed date becomes an approved event. */
    private fun parseDate(text: String): LocalDate? =
        try {
            // Only ISO year-month-day with two-digit month and day; an impossible day such as 30
            // February is refused.
            LocalDate.parse(text.trim())
        } catch (e: DateTimeException) {
            null
        }

    /** A time of day the person typed, 18:30. */
    private fun parseTime(text: String): LocalTime? =
        try {
            LocalTime.parse(text.trim(), clock)
        } catch (e: DateTimeException) {
            null
        }

}
