package life.lifeos.core.contracts

/**
 * Serializes/deserializes a future-tolerant [TaskStatusGroup] as its raw
 * wire string. An unrecognized raw value is read back as
 * [TaskStatusGroup.Unknown] and written out with its original raw string.
 */
internal object TaskStatusGroupSerializer : OpenEnumSerializer<TaskStatusGroup>(
    serialName = "TaskStatusGroup",
    decode = TaskStatusGroup::of,
    rawOf = { it.raw },
)
