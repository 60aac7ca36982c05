/*
 * Plugs ExecutionStatus.of and each value's raw string into OpenEnumSerializer.
 */
package life.lifeos.core.contracts

internal object ExecutionStatusSerializer : OpenEnumSerializer<ExecutionStatus>(
    serialName = "ExecutionStatus",
    decode = ExecutionStatus::of,
    rawOf = { it.raw },
)
