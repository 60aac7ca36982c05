package life.lifeos.core.format

import life.lifeos.core.strings.CatalogLocale

/**
 * Date and time patterns for each catalog language.
 *
 * Patterns that show a time of day come in a 24-hour and a 12-hour form; the caller's clock
 * preference picks one, and the language's own default applies when that preference is unknown.
 */
enum class TimePatterns(
    private val clockCycle: HourCycle,
    private val longStampCycle: HourCycle,
    private val stampCycle: HourCycle,
    private val shortStampCycle: HourCycle,
    private val weekdayClockCycle: HourCycle,
    /** Day and month, e.g. "17 июля", "July 17". */
    val dayMonth: String,
    /** Weekday, day and month, e.g. "пятница, 17 июля", "Friday, July 17". */
    val weekdayDayMonth: String,
    /** Day, month and year, e.g. "17 июля 2026 г.", "July 17, 2026". */
    val dayMonthYear: String,
    /** Abbreviated weekday, e.g. "пт", "Fri". */
    val weekday: String,
    /** The numeric date with a two-digit year, e.g. "17.07.26", "07/17/26". */
    val numericDate: String,
    /** The numeric date with a full year, e.g. "17.07.2026", "07/17/2026". */
    val numericDateYear: String,
    /** The numeric date with no year, e.g. "17.07", "07/17". */
    val numericDayMonth: String,
    /**
     * The clock this locale defaults to when the caller's own preference is unknown: Russian
     * reads 24 hours, English reads 12.
     */
    private val defaultsTo24HourClock: Boolean,
) {
    /**
     * The five HourCycle arguments bind by position to clock, longStamp, stamp, shortStamp and
     * weekdayClock, so their order must match the constructor. The 12-hour clock and weekday forms
     * pad the hour ("02:30 PM"), while the stamps do not ("2:30 PM").
     */
    Ru(
        HourCycle("HH:mm", "hh:mm a"),
        HourCycle("d MMMM y 'г'. 'в' H:mm", "d MMMM y 'г'. 'в' h:mm a"),
        HourCycle("d MMM y 'г'., HH:mm", "d MMM y 'г'., h:mm a"),
        HourCycle("d MMM, HH:mm", "d MMM, h:mm a"),
        HourCycle("EEE, HH:mm", "EEE, hh:mm a"),
        dayMonth = "d MMMM",
        weekdayDayMonth = "EEEE, d MMMM",
        dayMonthYear = "d MMMM y 'г'.",
        weekday = "EEE",
        numericDate = "dd.MM.yy",
        numericDateYear = "dd.MM.yyyy",
        numericDayMonth = "dd.MM",
        defaultsTo24HourClock = true,
    ),
    /**
     * English puts the month before the day in every written and numeric date. A 12-hour clock
     * applies whenever the caller passes null.
     */
    En(
        HourCycle("HH:mm", "hh:mm a"),
        HourCycle("MMMM d, y 'at' HH:mm", "MMMM d, y 'at' h:mm a"),
        HourCycle("MMM d, y 'at' HH:mm", "MMM d, y 'at' h:mm a"),
        HourCycle("MMM d, HH:mm", "MMM d, h:mm a"),
        HourCycle("EEE, HH:mm", "EEE, hh:mm a"),
        dayMonth = "MMMM d",
        weekdayDayMonth = "EEEE, MMMM d",
        dayMonthYear = "MMMM d, y",
        weekday = "EEE",
        numericDate = "MM/dd/yy",
        numericDateYear = "MM/dd/yyyy",
        numericDayMonth = "MM/dd",
        defaultsTo24HourClock = false,
    );

    /** Abbreviated weekday and time: "пт, 14:30", "Fri, 02:30 PM". */
    fun weekdayClock(uses24HourClock: Boolean?): String =
        weekdayClockCycle.pattern(uses24HourClock ?: defaultsTo24HourClock)

    /** Day and abbreviated month: "17 июл.", "Jul 17". */
    val shortDayMonth: String get() = if (this == Ru) "d MMM" else "MMM d"

    /** The time of day alone. */
    fun clock(uses24HourClock: Boolean?): String = clockCycle.pattern(uses24HourClock ?: defaultsTo24HourClock)

    /** Full month, day, year and time. */
    fun longStamp(uses24HourClock: Boolean?): String =
        longStampCycle.pattern(uses24HourClock ?: defaultsTo24HourClock)

    /** Abbreviated month, day, year and time. */
    fun stamp(uses24HourClock: Boolean?): String = stampCycle.pattern(uses24HourClock ?: defaultsTo24HourClock)

    /** Abbreviated month, day and time, with no year or weekday. */
    fun shortStamp(uses24HourClock: Boolean?): String =
        shortStampCycle.pattern(uses24HourClock ?: defaultsTo24HourClock)

    /** Full weekday plus written date with the year. */
    val weekdayDayMonthYear: String get() = if (this == Ru) "EEEE, d MMMM y" else "EEEE, MMMM d, y"

    companion object {
        /**
         * This when has no else branch, so a new CatalogLocale will not compile until it is mapped
         * here.
         */
        fun of(locale: CatalogLocale): TimePatterns = when (locale) {
            CatalogLocale.Ru -> Ru
            CatalogLocale.En -> En
        }
    }
}
