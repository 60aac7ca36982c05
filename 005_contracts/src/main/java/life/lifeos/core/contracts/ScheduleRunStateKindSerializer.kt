package life.lifeos.core.contracts

/**
 * Decodes through of() and encodes raw, so Unknown values round-trip unchanged.
 */
object ScheduleRunStateKindSerializer : OpenEnumSerializer<ScheduleRunStateKind>(
    serialName = "ScheduleRunStateKind",
    fromRaw = ScheduleRunStateKind.Companion::of,
    rawOf = { it.raw },
)
