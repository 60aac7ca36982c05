/*
 * Gives OpenEnumSerializer the of function for decoding and raw for encoding.
 */
package life.lifeos.core.contracts

object ExecutionToolCallStateSerializer : OpenEnumSerializer<ExecutionToolCallState>(
    serialName = "ExecutionToolCallState",
    decode = ExecutionToolCallState::of,
    rawOf = { it.raw },
)
