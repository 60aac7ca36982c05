package life.lifeos.core.contracts

/**
 * Serializes/deserializes a future-tolerant [TaskTimeboxKind] as its raw wire
 * string. An unrecognized raw value is read back as [TaskTimeboxKind.Unknown]
 * and written out with its original raw string.
 */
internal object TaskTimeboxKindSerializer : OpenEnumSerializer<TaskTimeboxKind>(
    serialName = "TaskTimeboxKind",
    decode = TaskTimeboxKind::of,
    rawOf = { it.raw },
)
