/*
 * Plugs ExecutionStepState.of and each value's raw string into OpenEnumSerializer.
 */
package life.lifeos.core.contracts

internal object ExecutionStepStateSerializer : OpenEnumSerializer<ExecutionStepState>(
    serialName = "ExecutionStepState",
    decode = ExecutionStepState::of,
    rawOf = { it.raw },
)
