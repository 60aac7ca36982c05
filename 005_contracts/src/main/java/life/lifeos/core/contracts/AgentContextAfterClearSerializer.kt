/*
 * Binds AgentContextAfterClear to the open-enum serializer, decoding with of and encoding its raw
 * string.
 */
package life.lifeos.core.contracts

object AgentContextAfterClearSerializer : OpenEnumSerializer<AgentContextAfterClear>(
    serialName = "AgentContextAfterClear",
    decode = AgentContextAfterClear.Companion::of,
    rawOf = { it.raw },
)
