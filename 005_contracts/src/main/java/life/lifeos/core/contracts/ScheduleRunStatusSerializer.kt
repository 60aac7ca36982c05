/*
 * Hooks ScheduleRunStatus into OpenEnumSerializer, decoding through of and encoding through raw.
 */
package life.lifeos.core.contracts

object ScheduleRunStatusSerializer : OpenEnumSerializer<ScheduleRunStatus>(
    serialName = "ScheduleRunStatus",
    decode = ScheduleRunStatus::of,
    rawOf = { it.raw },
)
