package life.lifeos.feature.scenarios.rules

import life.lifeos.core.contracts.ScheduleCadence
import life.lifeos.core.contracts.ScheduleCadenceCron

/** A cron that repeats at the same time every day in one consistent way — read back as `{preset, time}`. */
data class DailySchedule(val preset: RepeatPreset, val time: ClockTime) {
    companion object {
        /**
         * Returns null for a null or non-cron cadence, and for any cron that doesn't parse as one
         * of the three daily shapes below.
         */
        fun of(cadence: ScheduleCadence?): DailySchedule? {
            val cron = cadence as? ScheduleCadenceCron ?: return null
            // Any other parsed shape yields null, so only every-day, weekday and weekend crons
            // read back as a preset.
            return when (val shape = CronShape.parse(cron.expression)) {
                is CronShape.Daily -> DailySchedule(RepeatPreset.EveryDay, ClockTime(shape.hour, shape.minute))
                is CronShape.Weekdays -> DailySchedule(RepeatPreset.Weekdays, ClockTime(shape.hour, shape.minute))
                is CronShape.Weekends -> DailySchedule(RepeatPreset.Weekends, ClockTime(shape.hour, shape.minute))
                else -> null
            }
        }
    }
}
