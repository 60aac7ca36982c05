package life.lifeos.core.contracts

/**
 * lookup never fails, since of maps any string, unrecognized ones to Unknown.
 */
object ExecutionInputKindSerializer : OpenEnumSerializer<ExecutionInputKind>(
    name = "ExecutionInputKind",
    lookup = ExecutionInputKind.Companion::of,
    rawAccessor = { it.raw },
)
