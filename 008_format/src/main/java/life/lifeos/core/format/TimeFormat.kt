package life.lifeos.core.format

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Locale

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Locale-aware, zone-explicit instant formatting, routed through the per-locale [TimePatterns]
 * and the shared [TimeFormatters] cache.
 *
 * Time-of-day formats resolve their hour cycle from [TimeEnvironment.uses24HourClock] on every
 * call, so a preference change takes effect immediately.
 */
public class TimeFormat(
    public val localizer: Localizer,
    private val environment: TimeEnvironment,
) {
    /**
     * Resolved once from the localizer's locale, so a locale change needs a new instance. The hour
     * cycle, by contrast, is read on every call.
     */
    private val patterns: TimePatterns = TimePatterns.of(localizer.locale)
    /**
     * This locale drives the formatter cache key, month upper-casing and first-letter
     * capitalization.
     */
    private val locale: Locale = Locale.forLanguageTag(localizer.locale.rawValue)

    /** Convenience for a fixed zone. */
    public constructor(localizer: Localizer, timeZone: ZoneId) :
        this(localizer, PinnedZoneEnvironment(timeZone))

    /** The zone instants are projected into. */
    public val timeZone: ZoneId get() = environment.zone

    /** Current wall-clock instant. */
    public val now: Instant get() = environment.now()

    /** Time-of-day in the environment's hour cycle. */
    public fun clock(date: Instant): String = render(patterns.clock(environment.uses24HourClock), date)

    /**
     * Locale-correct time-of-day for a wall-clock [time]. Unlike [clock], this never projects:
     * the time is pinned to a fixed UTC day purely as a carrier for the hour-cycle pattern,
     * so the rendered digits are always the input's own.
     */
    public fun clock(time: LocalTime): String {
        // UTC has no DST, so every wall time exists unchanged on this day. 14:05 renders as 14:05
        // or 2:05 PM whatever the environment zone is.
        val instant = time.atDate(WALL_DAY).atZone(ZoneOffset.UTC)
        return TimeFormatters.render(patterns.clock(environment.uses24HourClock), locale, instant)
    }

    /** Numeric date with year. */
    public fun numericDateYear(date: Instant): String = render(patterns.numericDateYear, date)

    /** Numeric date with year for a calendar day, rendered at noon UTC so the day never shifts. */
    public fun numericDateYear(day: LocalDate): String =
        TimeFormatters.render(patterns.numericDateYear, locale, day.atTime(java.time.LocalTime.NOON).atZone(ZoneOffset.UTC))

    /** Weekday name. */
    public fun weekday(date: Instant): String = render(patterns.weekday, date)

    /** Numeric day + month (no year) - the numeric sibling of [shortDayMonth]. */
    public fun numericDayMonth(date: Instant): String = render(patterns.numericDayMonth, date)

    /** Short day + month (no year). */
    public fun shortDayMonth(date: Instant): String = render(patterns.shortDayMonth, date)

    /** Numeric calendar date. */
    public fun numericDate(date: Instant): String = render(patterns.numericDate, date)

    /** Date + time. */
    public fun stamp(date: Instant): String = render(patterns.stamp(environment.uses24HourClock), date)

    /** Compact date + time - see [TimePatterns.shortStamp]; falls back to [stamp] for another year. */
    public fun shortStamp(date: Instant): String {
        val zone = environment.zone
        // Years are compared in the display zone. 31 Dec 23:30 UTC already counts as next year at
        // UTC+2.
        val otherYear = date.atZone(zone).year != environment.now().atZone(zone).year
        if (otherYear) return stamp(date)
        return render(patterns.shortStamp(environment.uses24HourClock), date)
    }

    /** Day + month, adding the year only for another calendar year. */
    public fun dayMonth(date: Instant): String {
        // The zone is read once so the year check and the rendering agree even if the
        // environment's zone changes mid-call.
        val zone = environment.zone
        val otherYear = date.atZone(zone).year != environment.now().atZone(zone).year
        val pattern = if (otherYear) patterns.dayMonthYear else patterns.dayMonth
        return render(pattern, date, zone)
    }

    /** Day + month + time, adding the year only for another calendar year. */
    public fun dayMonthClock(date: Instant): String = "${dayMonth(date)}, ${clock(date)}"

    /** Weekday + time, capitalized. */
    public fun weekdayClock(date: Instant): String =
        render(patterns.weekdayClock(environment.uses24HourClock), date).capitalized()

    /** Weekday + day + month (no year), capitalized. */
    public fun weekdayDayMonth(day: LocalDate): String =
        render(patterns.weekdayDayMonth, day.atStartOfDay(environment.zone).toInstant()).capitalized()

    /** Weekday + day + month + year for a calendar day, rendered at noon UTC. */
    public fun weekdayDayMonthYear(day: LocalDate): String =
        TimeFormatters.render(
            patterns.weekdayDayMonthYear,
            locale,
            day.atTime(LocalTime.NOON).atZone(ZoneOffset.UTC),
        ).capitalized()

    /** Weekday + full date + time. */
    public fun weekdayDayMonthYearClock(date: Instant): String =
        "${render(patterns.weekdayDayMonthYear, date).capitalized()}, ${clock(date)}"

    /** A locale-capitalized weekday name for a bare calendar day ("Wednesday"). */
    public fun weekdayName(day: LocalDate): String =
        render("EEEE", day.atStartOfDay(environment.zone).toInstant()).capitalized()

    /** The upper-cased short month name of a calendar day (e.g. "JUN"), without a trailing dot. */
    public fun monthBadge(day: LocalDate): String = render(
        MONTH_SHORT,
        day.atStartOfDay(environment.zone).toInstant(),
    ).removeSuffix(".").uppercase(locale)

    /** The calendar day of an instant in the viewer's zone. */
    public fun localDay(date: Instant): LocalDate = date.atZone(environment.zone).toLocalDate()

    /** A day section's label: "Today" / "Yesterday", else a localized absolute date (year
     *  only for a different year than [now]'s). */
    public fun dayTitle(date: Instant, now: Instant): String {
        val zone = environment.zone
        val day = date.atZone(zone).toLocalDate()
        val today = now.atZone(zone).toLocalDate()
        // Matches calendar days, not 24-hour spans. Something from 23:50 is Yesterday when viewed
        // at 00:10, though only 20 minutes old. Days after today fall through to the dated branch.
        return when (day) {
            today -> localizer.text(StringKeys.conversationDayToday)
            today.minusDays(1) -> localizer.text(StringKeys.conversationDayYesterday)
            else -> {
                val pattern = if (day.year != today.year) patterns.dayMonthYear else patterns.dayMonth
                render(pattern, date, zone)
            }
        }
    }

    /** [dayTitle] relative to this environment's [now]. */
    public fun dayTitle(date: Instant): String = dayTitle(date, environment.now())

    /** Compact list stamp: a time for today, weekday name within the last week, numeric
     *  date beyond that. */
    public fun listStamp(date: Instant, now: Instant): String {
        val zone = environment.zone
        val day = date.atZone(zone).toLocalDate()
        val today = now.atZone(zone).toLocalDate()
        // Calendar-day difference in the display zone: a Monday seen on Thursday is 3, giving a
        // weekday name. Future days are negative and fall to the numeric date.
        val days = java.time.temporal.ChronoUnit.DAYS.between(day, today)
        return when {
            days == 0L -> clock(date)
            days in 1..6 -> weekday(date)
            else -> numericDate(date)
        }
    }

    /** [listStamp] relative to this environment's [now]. */
    public fun listStamp(date: Instant): String = listStamp(date, environment.now())

    /** True when both instants fall on the same calendar day in this facade's zone. */
    public fun isSameDay(first: Instant, second: Instant): Boolean {
        val zone = environment.zone
        return first.atZone(zone).toLocalDate() == second.atZone(zone).toLocalDate()
    }

    /**
     * The default zone is read at each call, so a changed environment zone applies to the next
     * render.
     */
    private fun render(pattern: String, date: Instant, zone: ZoneId = environment.zone): String =
        TimeFormatters.render(pattern, locale, date.atZone(zone))

    /**
     * Only the first character is titlecased, using the formatter's locale. The rest of the text
     * is left as rendered.
     */
    private fun String.capitalized(): String =
        replaceFirstChar { it.titlecase(locale) }

    private companion object {
        const val WEEKDAY_FULL = "EEEE"
        /**
         * LLL is the standalone month form, used because the badge shows the month without a day.
         */
        const val MONTH_SHORT = "LLL"

        /** A fixed UTC wall-clock day, used only as a pattern carrier for time-of-day input. */
        val WALL_DAY: LocalDate = LocalDate.of(2000, 1, 1)
    }
}
