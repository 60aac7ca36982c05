/*
 * Serializable payload for removing one indexed entry from a memory target, carrying an expected
 * revision.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class AgentMemoryChangeRemove(
  val expectedRevision: String,
  val index: Double,
  val target: AgentMemoryTarget
): AgentMemoryChange
