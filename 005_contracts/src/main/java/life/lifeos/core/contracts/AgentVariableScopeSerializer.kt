/*
 * Connects the scope to a string serializer: decode through of, encode through raw.
 */
package life.lifeos.core.contracts

internal object AgentVariableScopeSerializer : OpenEnumSerializer<AgentVariableScope>(
    serialName = "AgentVariableScope",
    decode = AgentVariableScope.Companion::of,
    rawOf = { it.raw },
)
