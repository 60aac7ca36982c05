package life.lifeos.core.contracts

/** Encodes a [TaskItemSort] as its raw string on the wire. */
object TaskItemSortSerializer : OpenEnumSerializer<TaskItemSort>(
    serialName = "TaskItemSort",
    decode = TaskItemSort::of,
    rawOf = TaskItemSort::raw,
)
