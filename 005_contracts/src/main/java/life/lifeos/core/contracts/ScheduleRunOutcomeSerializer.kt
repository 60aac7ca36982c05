package life.lifeos.core.contracts

/** Serializes a [ScheduleRunOutcome] as its bare string; unknown values become `Unknown`, not throw. */
object ScheduleRunOutcomeSerializer :
    OpenEnumSerializer<ScheduleRunOutcome>(
        serialName = "ScheduleRunOutcome",
        decode = ScheduleRunOutcome.Companion::of,
        rawOf = ScheduleRunOutcome::raw,
    )
