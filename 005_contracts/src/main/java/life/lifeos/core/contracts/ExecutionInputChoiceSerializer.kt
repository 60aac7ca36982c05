package life.lifeos.core.contracts

/**
 * lookup never fails, since of maps any string, unrecognized ones to Unknown.
 */
object ExecutionInputChoiceSerializer : OpenEnumSerializer<ExecutionInputChoice>(
    name = "ExecutionInputChoice",
    lookup = ExecutionInputChoice.Companion::of,
    rawAccessor = { it.raw },
)
