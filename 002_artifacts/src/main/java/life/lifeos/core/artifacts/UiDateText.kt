/*
 * Turns wire date strings into display text, trying a bare ISO date first and then an ISO
 * date-time with offset, and returning the input unchanged when neither parses. `of` can swap in
 * the artifact's own zone before formatting, while `picked` uses the given TimeFormat as is.
 * Relative wording comes from UiRelativeSpans and relativeWords in the localizer's locale.
 */
package life.lifeos.core.artifacts

import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import life.lifeos.core.format.TimeFormat

/**
 * Catalog `date` wire dates and catalog `datepicker` picks, rendered in the owner's time in the
 * owner's locale.
 */
object UiDateText {
    fun of(value: String, format: String?, timeZone: String?, time: TimeFormat): String {
        val zone = zone(timeZone)
        // An unknown or absent zone keeps the owner's TimeFormat rather than failing.
        val localized = if (zone != null) TimeFormat(time.localizer, zone) else time
        // A bare date never reaches the instant path, so it is never shown with a clock time.
        parseDay(value)?.let { return day(it, format, localized) }
        val instant = parseMoment(value) ?: return value
        if (format == "relative") {
            // Falls back to a clock time today, or a day title otherwise, when no relative wording applies.
            return UiRelativeSpans.between(instant, localized.now, localized.timeZone)?.relative(localized)
                ?: if (localized.isSameDay(instant, localized.now)) localized.clock(instant) else localized.dayTitle(instant)
        }
        return when (format) {
            "date" -> localized.dayMonth(instant)
            "time" -> localized.clock(instant)
            else -> localized.shortStamp(instant)
        }
    }

    fun picked(value: String, datetime: Boolean, time: TimeFormat): String {
        // An empty pick shows as blank instead of echoing the raw value.
        if (value.isEmpty()) return ""
        if (!datetime) return parseDay(value)?.let(time::weekdayDayMonthYear) ?: value
        return parseMoment(value)?.let(time::weekdayDayMonthYearClock) ?: value
    }

    private fun day(day: LocalDate, format: String?, time: TimeFormat): String {
        // The day starts at midnight in the chosen zone, so dayMonth shows that same calendar day.
        val instant = day.atStartOfDay(time.timeZone).toInstant()
        if (format != "relative") return time.dayMonth(instant)
        // A date counts days against the owner's day boundary.
        return UiRelativeSpans.between(day, time.now, time.timeZone)?.relative(time)
            ?: time.dayTitle(instant)
    }

    private fun UiRelativeSpan.relative(time: TimeFormat): String? = relativeWords(this, time.localizer.locale.rawValue)

    private fun parseDay(value: String): LocalDate? = try {
        LocalDate.parse(value)
    } catch (_: DateTimeException) {
        null
    }

    private fun parseMoment(value: String): Instant? = try {
        OffsetDateTime.parse(value).toInstant()
    } catch (_: DateTimeException) {
        null
    }

    /**
     * ZoneId.of throws a DateTimeException subclass for malformed or unknown ids, which maps to
     * null here.
     */
    private fun zone(raw: String?): ZoneId? = try {
        raw?.let(ZoneId::of)
    } catch (_: DateTimeException) {
        null
    }
}
