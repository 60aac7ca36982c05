package life.lifeos.feature.scenarios.rules

import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import life.lifeos.core.contracts.ScheduleCadence
import life.lifeos.core.contracts.ScheduleCadenceCron
import life.lifeos.core.contracts.ScheduleCadenceInterval
import life.lifeos.core.contracts.ScheduleCadenceOnce
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Describes a schedule's cadence in words: an interval, a single run, or a `cron` expression matched
 * against the shapes it knows and read back in those words. Times of day are written in the
 * environment's clock style.
 */
class ScheduleWording(
    private val localizer: Localizer,
    private val moment: ScenarioMoment,
    environment: TimeEnvironment,
) {

    /**
     * Formats in UTC so a time of day is printed as given instead of being shifted into the device's
     * zone; only the clock style and the current time come from the environment.
     */
    private val literal = TimeFormat(localizer, LiteralClock(environment))

    /** Null when the cadence is unknown or cannot be read. */
    fun describe(cadence: ScheduleCadence?): String? =
        when (cadence) {
            is ScheduleCadenceInterval -> every(cadence.minutes)
            is ScheduleCadenceCron -> CronShape.parse(cadence.expression)?.let(::words)
            is ScheduleCadenceOnce -> ServerDate.parse(cadence.runAt)?.let {
                localizer.text(StringKeys.scenariosCadenceOnce, mapOf("when" to moment.format(it)))
            }

            is ScheduleCadence.Unknown -> null

            // A missing cadence is treated like an unknown one.
            null -> null
        }

    /** Plain wording for a single minute, hour or day; a count of the largest whole unit otherwise. */
    private fun every(minutes: Long): String = when {
        // The exact single units come first, so 60 and 1440 get plain wording instead of a count
        // of one.
        minutes == 1L -> localizer.text(StringKeys.scenariosCadenceEveryMinute)
        minutes == MINUTES_IN_HOUR -> localizer.text(StringKeys.scenariosCadenceEveryHour)
        minutes == MINUTES_IN_DAY -> localizer.text(StringKeys.scenariosCadenceEveryDay)
        // Days are tested before hours, so 2880 minutes reads as 2 days rather than 48 hours. 180
        // gives 3 hours, and 90 stays 90 minutes.
        minutes % MINUTES_IN_DAY == 0L -> counted(StringKeys.scenariosCadenceDays, minutes / MINUTES_IN_DAY)
        minutes % MINUTES_IN_HOUR == 0L -> counted(StringKeys.scenariosCadenceHours, minutes / MINUTES_IN_HOUR)
        else -> counted(StringKeys.scenariosCadenceMinutes, minutes)
    }

    /**
     * Hour steps are turned into minutes and reuse every, so a 24-hour step reads as every day.
     */
    private fun words(shape: CronShape): String = when (shape) {
        is CronShape.EveryMinutes -> every(shape.step.toLong())
        is CronShape.EveryHours -> every(shape.step * MINUTES_IN_HOUR)
        is CronShape.Hourly -> localizer.text(StringKeys.scenariosCadenceHourly, mapOf("minute" to shape.minute))
        is CronShape.Daily -> atTime(StringKeys.scenariosCadenceDaily, shape.hour, shape.minute)
        is CronShape.Weekdays -> atTime(StringKeys.scenariosCadenceWeekdays, shape.hour, shape.minute)
        is CronShape.Weekends -> atTime(StringKeys.scenariosCadenceWeekends, shape.hour, shape.minute)
        is CronShape.Weekly -> localizer.text(
            StringKeys.scenariosCadenceWeekly,
            mapOf(
                "days" to dayNames(shape.days),
                "time" to clock(shape.hour, shape.minute),
            ),
        )
        is CronShape.Monthly -> localizer.text(
            StringKeys.scenariosCadenceMonthly,
            mapOf(
                "day" to shape.day,
                "time" to clock(shape.hour, shape.minute),
            ),
        )
    }

    private fun counted(key: StringKey, count: Long) = localizer.text(key, mapOf("count" to count))

    private fun atTime(key: StringKey, hour: Int, minute: Int) =
        localizer.text(key, mapOf("time" to clock(hour, minute)))

    /** A time of day written as given, without shifting it into any zone. */
    fun clock(hour: Int, minute: Int): String =
        literal.clock(LocalTime.of(hour, minute).atDate(REFERENCE_DAY).toInstant(ZoneOffset.UTC))

    /**
     * Day numbers count from Sunday: 0 is Sunday, 1 is Monday, 6 is Saturday, and 7 lands on
     * Sunday again. Names are joined in the given order.
     */
    private fun dayNames(days: List<Int>): String =
        days.joinToString(", ") { day ->
            literal.weekday(REFERENCE_SUNDAY.plusDays(day.toLong()).atStartOfDay().toInstant(ZoneOffset.UTC))
        }

    private companion object {
        /** Any fixed date; only the time of day on it is formatted. */
        val REFERENCE_DAY: LocalDate = LocalDate.of(2000, 1, 1)

        /** A Sunday, so a day number counts the weekdays after it. */
        val REFERENCE_SUNDAY: LocalDate = LocalDate.of(2000, 1, 2)

        /**
         * These are Long to match the minute counts they divide.
         */
        const val MINUTES_IN_HOUR = 60L
        const val MINUTES_IN_DAY = 1440L
    }

    /** The given environment, but in UTC. */
    private class LiteralClock(private val environment: TimeEnvironment) : TimeEnvironment {
        /**
         * This matches the UTC offset clock uses to build its instant, so the hour read back
         * equals the hour given.
         */
        override val zone: ZoneId = ZoneOffset.UTC
        /**
         * Read on each access, so a change in the environment's clock style shows up here too.
         */
        override val uses24HourClock: Boolean? get() = environment.uses24HourClock
        override fun now(): Instant = environment.now()
    }
}
