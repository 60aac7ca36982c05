package life.lifeos.core.contracts

/**
 * Maps wire strings through of() and back through raw, keeping unrecognised values as read.
 */
internal object AgentVariableScopeSerializer : OpenEnumSerializer<AgentVariableScope>(
    simpleName = "AgentVariableScope",
    fromRaw = AgentVariableScope.Companion::of,
    toRaw = { it.raw },
)
