/*
 * Serializable record of a room's history being cleared through a given sequence, optionally for
 * everyone, with optional agent context.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RoomHistoryCleared(
    val agentContext: AgentContextAfterClear? = null,
    val forEveryone: Boolean,
    val roomId: String,
    val throughSequence: String,
)
