package life.lifeos.core.contracts

/**
 * Lenient open-enum serializer for [TaskFieldKind]. Decoding maps the
 * string through [TaskFieldKind.Companion.of], so an unrecognised value
 * yields [TaskFieldKind.Unknown]; the value written is `raw`.
 */
object TaskFieldKindSerializer :
    OpenEnumSerializer<TaskFieldKind>(
        serialName = "TaskFieldKind",
        decode = TaskFieldKind::of,
        rawOf = { it.raw },
    )
