package life.lifeos.core.contracts

/**
 * parse and rawOf are inverses, so Unknown values re-encode unchanged.
 */
internal object ExecutionStatusSerializer : OpenEnumSerializer<ExecutionStatus>(
    name = "ExecutionStatus",
    parse = ExecutionStatus::of,
    rawOf = { it.raw },
)
