package life.lifeos.core.contracts

/**
 * parse and rawOf are inverses, so Unknown values re-encode unchanged.
 */
internal object ExecutionStepStateSerializer : OpenEnumSerializer<ExecutionStepState>(
    name = "ExecutionStepState",
    parse = ExecutionStepState::of,
    rawOf = { it.raw },
)
