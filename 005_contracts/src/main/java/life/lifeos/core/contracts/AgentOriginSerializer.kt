/*
 * Builds AgentOrigin's serializer from its raw string, with AgentOrigin.of turning any unmatched
 * string into Unknown.
 */
package life.lifeos.core.contracts

object AgentOriginSerializer : OpenEnumSerializer<AgentOrigin>(
    "AgentOrigin",
    AgentOrigin.Companion::of,
    { it.raw },
)
