/*
 * Serializes ScheduleRunStateOutcome by writing raw and decoding strings through of.
 */
package life.lifeos.core.contracts

object ScheduleRunStateOutcomeSerializer : OpenEnumSerializer<ScheduleRunStateOutcome>(
    serialName = "ScheduleRunStateOutcome",
    decode = ScheduleRunStateOutcome.Companion::of,
    rawOf = { it.raw },
)
