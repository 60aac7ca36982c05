/*
 * Turns a schedule's next and last run timestamps into localized display text. nextRun and lastRun
 * parse the server strings and fall back to catalog texts when a time is absent. They hand the
 * parsed instants to format, which picks a pattern from the catalog locale and clock setting and
 * caches one formatter per pattern string.
 */
package life.lifeos.feature.scenarios.rules

import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.Locale

import life.lifeos.core.contracts.ScheduleView
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

class ScenarioMoment(
    private val localizer: Localizer,
    private val environment: TimeEnvironment,
) {
    private val locale  = Locale.forLanguageTag(localizer.locale.rawValue)
    /**
     * Keyed by the full pattern text, so it holds at most one formatter per locale and clock
     * combination.
     */
    private val formatters = HashMap<String, DateTimeFormatter>()

    fun nextRun(schedule: ScheduleView): String {
        // A disabled schedule reads as not scheduled even when it has a next run time.
        val instant = schedule.nextRunAt?.takeIf { schedule.enabled }?.let(ServerDate::parse)
            ?: return localizer.text(StringKeys.scenariosNotScheduled)
        return format(instant)
    }

    fun lastRun(schedule: ScheduleView): String {
        val instant = schedule.lastRunAt?.let(ServerDate::parse)
            ?: return localizer.text(StringKeys.scenariosNeverRan)
        val moment = format(instant)
        // A missing or empty status shows only the time. Otherwise the time and status fill the
        // template's placeholders.
        val status = schedule.lastStatus?.takeIf(String::isNotEmpty)
            ?: return moment
        return localizer.text(
            StringKeys.nativeScenariosLastRunStatus,
            mapOf(
                "time" to moment,
                "status" to outcome(status),
            ),
        )
    }

    fun format(date: Instant): String {
        // With no clock preference from the environment, Russian defaults to the 24-hour clock and
        // English to the 12-hour clock.
        val twentyFour = environment.uses24HourClock ?: (localizer.locale == CatalogLocale.Ru)
        val pattern    = pattern(localizer.locale, twentyFour)
        val formatter  = formatters.getOrPut(pattern) { DateTimeFormatter.ofPattern(pattern, locale) }
        return formatter.format(date.atZone(environment.zone))
    }

    /**
     * Only "ok" and "error" are translated; any other status string is shown as received.
     */
    private fun outcome(status: String): String = when (status) {
        "ok"    -> localizer.text(StringKeys.scenariosOutcomeOk)
        "error" -> localizer.text(StringKeys.scenariosOutcomeError)
        else    -> status
    }

    private companion object {
        fun pattern(locale: CatalogLocale, twentyFour: Boolean): String {
            val clock = if (twentyFour) "HH:mm" else "hh:mm a"
            return when (locale) {
                // For example, Russian with 24 hours gives "d MMM y 'г'., HH:mm", and English with
                // 12 hours gives "MMM d, y, hh:mm a".
                CatalogLocale.Ru -> "d MMM y 'г'., $clock"
                CatalogLocale.En -> "MMM d, y, $clock"
            }
        }
    }
}
