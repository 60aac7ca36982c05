/*
 * Serializable payload for replacing the content at an index in a memory target, carrying an
 * expected revision.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class AgentMemoryChangeReplace(
  val content: String,
  val expectedRevision: String,
  val index: Double,
  val target: AgentMemoryTarget
): AgentMemoryChange
