package life.lifeos.feature.scenarios.rules

import life.lifeos.core.contracts.ScheduleView

/** The state of a schedule, read from its raw state string. */
sealed interface ScheduleState {
    data object Scheduled : ScheduleState
    data object Paused : ScheduleState
    data object Completed : ScheduleState
    data object Error : ScheduleState
    data class Other(val raw: String) : ScheduleState // any other reading

    companion object {
        /**
         * The match is exact and case-sensitive, so "Completed" becomes Other. It then stays in
         * the week and remains switchable.
         */
        fun of(raw: String): ScheduleState = when (raw) {
            "scheduled" -> Scheduled
            "paused" -> Paused
            "completed" -> Completed
            "error" -> Error
            else -> Other(raw)
        }

        /** Every schedule but a completed one can be switched. */
        fun switchable(schedule: ScheduleView): Boolean = of(schedule.state) != Completed
    }
}
