/*
 * Serializable record of two AgentMemoryBook values with revision and roomId; every field has no
 * default, so each is required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class AgentMemory(
    val memory: AgentMemoryBook,
    val revision: String,
    val roomId: String,
    val user: AgentMemoryBook,
)
