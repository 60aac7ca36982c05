/*
 * A sealed memory-change type encoded by a custom serializer, where Unknown keeps the raw JSON
 * element.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(AgentMemoryChangeSerializer::class)
sealed interface AgentMemoryChange {
    data class Unknown(
        val raw: JsonElement,
    ) : AgentMemoryChange
}
