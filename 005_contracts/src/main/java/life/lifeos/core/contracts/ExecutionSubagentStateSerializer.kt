/*
 * Gives OpenEnumSerializer a serial name, of for turning strings into states, and raw for turning
 * them back.
 */
package life.lifeos.core.contracts

internal object ExecutionSubagentStateSerializer
    : OpenEnumSerializer<ExecutionSubagentState>(
        "ExecutionSubagentState",
        ExecutionSubagentState.Companion::of,
        { it.raw },
    )
