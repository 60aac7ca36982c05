package life.lifeos.core.contracts

/** Serializes a [ScheduleRunOutcome] as its bare string; unknown values become `Unknown`, not throw. */
object ScheduleRunOutcomeSerializer :
    OpenEnumSerializer<ScheduleRunOutcome>(
        name = "ScheduleRunOutcome",
        decode = ScheduleRunOutcome.Companion::of,
        encode = ScheduleRunOutcome::raw,
    )
