/*
 * A memory-change variant that carries only the revision string it expects, serialized under the
 * key expectedRevision.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentMemoryChangeClear(
    @SerialName("expectedRevision")
    val expectedRevision: String,
) : AgentMemoryChange
