/*
 * Serializes ScheduleRunStateKind by writing raw and decoding strings through of.
 */
package life.lifeos.core.contracts

object ScheduleRunStateKindSerializer : OpenEnumSerializer<ScheduleRunStateKind>(
    serialName = "ScheduleRunStateKind",
    decode = ScheduleRunStateKind.Companion::of,
    rawOf = { it.raw },
)
