package life.lifeos.feature.weatherartifact

import java.time.DateTimeException
import java.time.LocalDate
import life.lifeos.core.contracts.WeatherForecastDay
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** Locale-aware labels for a weather forecast day. */
internal object WeatherText {
    private const val HALF = 0.5

    // Indexed by DayOfWeek.value % 7, so Sunday comes first.
    private val weekdayKeys: List<StringKey> =
        listOf(
            StringKeys.conversationWeatherArtifactWeekdaySunday,
            StringKeys.conversationWeatherArtifactWeekdayMonday,
            StringKeys.conversationWeatherArtifactWeekdayTuesday,
            StringKeys.conversationWeatherArtifactWeekdayWednesday,
            StringKeys.conversationWeatherArtifactWeekdayThursday,
            StringKeys.conversationWeatherArtifactWeekdayFriday,
            StringKeys.conversationWeatherArtifactWeekdaySaturday,
        )

    fun degrees(celsius: Double): String = "${rounded(celsius)}°"

    /**
     * The maximum comes first, so 21.6 and 14.2 give "22° / 14°".
     */
    fun range(day: WeatherForecastDay): String = "${degrees(day.maxC)} / ${degrees(day.minC)}"

    /** Localized weekday name; falls back to the day's own weekday text. */
    fun weekday(
        day: WeatherForecastDay,
        localizer: Localizer,
    ): String {
        // An unparseable date and a missing translation both fall back to day.weekday.
        val key = weekdayKey(day.date) ?: return day.weekday
        return localizer.text(key) ?: day.weekday
    }

    /** Maps an ISO `YYYY-MM-DD` date to its weekday key, or null if it doesn't parse. */
    fun weekdayKey(isoDate: String): StringKey? {
        // Non-numeric parts are dropped, so only strings that yield exactly three numbers get past
        // the size check.
        val parts = isoDate.split('-').mapNotNull(String::toIntOrNull)
        if (parts.size != 3) return null
        val date =
            try {
                // Out-of-range values, such as month 13 or day 31 in a 30-day month, throw and
                // return null.
                LocalDate.of(parts[0], parts[1], parts[2])
            } catch (exception: DateTimeException) {
                return null
            }
        return weekdayKeys[date.dayOfWeek.value % weekdayKeys.size]
    }

    // Rounds half away from zero.
    private fun rounded(value: Double): Long =
        (Math.signum(value) * Math.floor(Math.abs(value) + HALF)).toLong()
}
