/*
 * Serializes AgentMemoryTarget through the open-enum serializer, decoding with of and encoding
 * raw.
 */
package life.lifeos.core.contracts

object AgentMemoryTargetSerializer : OpenEnumSerializer<AgentMemoryTarget>(
    "AgentMemoryTarget",
    AgentMemoryTarget::of,
    { it.raw },
)
