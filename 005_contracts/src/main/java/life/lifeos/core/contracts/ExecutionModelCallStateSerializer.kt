/*
 * Hands the state type's of and raw to the shared open-enum serializer.
 */
package life.lifeos.core.contracts

object ExecutionModelCallStateSerializer :
    OpenEnumSerializer<ExecutionModelCallState>(
        serialName = "ExecutionModelCallState",
        decode = ExecutionModelCallState::of,
        rawOf = { it.raw },
    )
