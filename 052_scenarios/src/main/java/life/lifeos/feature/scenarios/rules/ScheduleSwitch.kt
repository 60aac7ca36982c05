package life.lifeos.feature.scenarios.rules

import life.lifeos.core.contracts.ScheduleView

/**
 * The action offered for a schedule: pausing it while it is enabled, resuming it otherwise.
 */
enum class ScheduleSwitch(val rawValue: String) {
    /**
     * The raw value is the lowercase action word, kept apart from the capitalized constant name.
     */
    Pause("pause"),
    Resume("resume");

    companion object {
        fun offered(schedule: ScheduleView): ScheduleSwitch =
            if (schedule.enabled) Pause else Resume
    }
}
