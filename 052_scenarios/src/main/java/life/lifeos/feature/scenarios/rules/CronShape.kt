package life.lifeos.feature.scenarios.rules

/**
 * What a 5-field cron expression means in words.
 *
 * Only a handful of shapes are understood; anything else parses to `null`.
 */
internal sealed interface CronShape {
    /** Runs every [step] minutes, around the clock (`* * * * *`, `*\/5 * * * *`). */
    data class EveryMinutes(val step: Int) : CronShape

    /** Runs every [step] hours, at the top of the hour (`0 * * * *`, `0 *\/2 * * *`). */
    data class EveryHours(val step: Int) : CronShape

    /** Runs once an hour, at a fixed minute (`30 * * * *`). */
    data class Hourly(val minute: Int) : CronShape

    /** Runs every day at [hour]:[minute]. */
    data class Daily(val hour: Int, val minute: Int) : CronShape

    /** Runs every weekday at [hour]:[minute]. */
    data class Weekdays(val hour: Int, val minute: Int) : CronShape

    /** Runs every weekend at [hour]:[minute]. */
    data class Weekends(val hour: Int, val minute: Int) : CronShape

    /** Runs on the listed days (cron numbering, 0 = Sunday) at [hour]:[minute]. */
    data class Weekly(val days: List<Int>, val hour: Int, val minute: Int) : CronShape

    /** Runs on the [day]-th of every month at [hour]:[minute]. */
    data class Monthly(val day: Int, val hour: Int, val minute: Int) : CronShape

    companion object {
        /**
         * Parse [expression], or `null` if it is not one of the known shapes.
         */
        fun parse(expression: String): CronShape? {
            // Splitting on runs of whitespace tolerates extra spaces between fields; a blank
            // expression splits into one empty field and is rejected by the count.
            val fields = expression.trim().split(SPACES)
            if (fields.size != FIELD_COUNT) return null
            val (minute, hour, dayOfMonth, month, weekday) = fields
            if (month != "*") return null

            // A repeating schedule is told by its first two fields alone -
            // `*/5 * * * *` is every five minutes, `0 * * * *` on the hour.
            if (dayOfMonth == "*" && weekday == "*") {
                // A null here is not final: `30 9 * * *` is not repeating and falls through to the
                // fixed-time reading as Daily(9, 30).
                repeating(minute, hour)?.let { return it }
            }

            return atFixedTime(listOf(minute, hour, dayOfMonth, weekday))
        }

        /** A single whole number in [range], or `null`. */
        private fun whole(field: String, range: IntRange): Int? {
            // The two-digit limit keeps `toInt` in range; a leading zero such as `05` is accepted.
            if (!NUMBER.matches(field)) return null
            return field.toInt().takeIf { it in range }
        }

        /** The step of a `*\/n` field over a period of [period], or `null`. */
        private fun step(field: String, period: Int): Int? {
            val groups = STEP.matchEntire(field)?.groupValues ?: return null
            val value = groups[1].toInt()
            // Only steps that divide the period evenly count.
            return value.takeIf { it in 1 until period && period % it == 0 }
        }

        /** The day-of-week field as a set of cron days, or `null` if unfamiliar. */
        private fun weekdaySet(field: String): Set<Int>? {
            if (field == "*") return (0 until DAYS_IN_WEEK).toSet()
            val days = mutableSetOf<Int>()
            for (part in field.split(",")) {
                val groups = DAY_RANGE.matchEntire(part)?.groupValues ?: return null
                val from = groups[1].toInt()
                val to = groups[2].ifEmpty { groups[1] }.toInt()
                // Ranges may run up to 7, so `0-7` folds Sunday twice and still counts as all
                // seven days.
                if (from > to || to > DAYS_IN_WEEK) return null
                // "7" is accepted as Sunday too.
                (from..to).forEach { days += it % DAYS_IN_WEEK }
            }
            return days
        }

        private fun onceADay(hour: Int, minute: Int, weekday: String): CronShape? {
            val days = weekdaySet(weekday) ?: return null
            // For the Weekly case, days sort Monday first: `(it + 6) % 7` maps Monday to 0 and
            // Sunday to 6, so {0, 3} becomes [3, 0].
            return when {
                days.size == DAYS_IN_WEEK -> Daily(hour, minute)
                days == WEEKDAYS -> Weekdays(hour, minute)
                days == WEEKEND -> Weekends(hour, minute)
                // Sorted Monday first.
                else -> Weekly(days.sortedBy { (it + DAYS_IN_WEEK - 1) % DAYS_IN_WEEK }, hour, minute)
            }
        }

        // Repeating shapes are determined by their first two fields alone, and
        // checked before any are read for fixed clock times - `0 * * * *` is
        // "every hour".
        private fun repeating(minuteField: String, hourField: String): CronShape? {
            // Around the clock: the minute field decides how often.
            if (minuteField == "*" && hourField == "*") return CronShape.EveryMinutes(1)
            // `*/5` in the minutes is "every five minutes", so the step is read
            // before the minute is taken as a fixed one.
            val minutesStep = step(minuteField, MINUTES_IN_HOUR)
            if (minutesStep != null && hourField == "*") return CronShape.EveryMinutes(minutesStep)
            val minute = whole(minuteField, 0 until MINUTES_IN_HOUR) ?: return null
            // On the hour, every hour or every Nth one.
            if (hourField == "*") {
                return if (minute == 0) CronShape.EveryHours(1) else CronShape.Hourly(minute)
            }
            step(hourField, HOURS_IN_DAY)?.let { hours ->
                if (minute == 0) return CronShape.EveryHours(hours)
            }
            return null
        }

        // `m h d * w`: a fixed clock time.
        private fun atFixedTime(fields: List<String>): CronShape? {
            val (minuteField, hourField, dayField, weekday) = fields
            val minute = whole(minuteField, 0 until MINUTES_IN_HOUR) ?: return null
            val hour = whole(hourField, 0 until HOURS_IN_DAY) ?: return null
            if (dayField != "*") {
                // Capped at 28, the days every month has.
                val day = whole(dayField, 1..LAST_DAY_IN_EVERY_MONTH) ?: return null
                // A day of the month together with weekdays is not understood.
                return if (weekday != "*") null else CronShape.Monthly(day, hour, minute)
            }
            return onceADay(hour, minute, weekday)
        }

        private const val FIELD_COUNT = 5
        private const val MINUTES_IN_HOUR = 60
        private const val HOURS_IN_DAY = 24
        private const val DAYS_IN_WEEK = 7
        private const val LAST_DAY_IN_EVERY_MONTH = 28

        private val WEEKDAYS = setOf(1, 2, 3, 4, 5)
        private val WEEKEND = setOf(0, 6)

        private val NUMBER = Regex("""^\d{1,2}$""")
        private val STEP = Regex("""^\*/(\d{1,2})$""")
        /**
         * Only single digits, optionally as a range; day names and steps are rejected.
         */
        private val DAY_RANGE = Regex("""^(\d)(?:-(\d))?$""")
        private val SPACES = Regex("""\s+""")
    }
}
