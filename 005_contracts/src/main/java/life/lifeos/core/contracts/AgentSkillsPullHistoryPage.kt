/*
 * Serializable wrapper holding a list of pull history entries under the key entries.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentSkillsPullHistoryPage(
    @SerialName("entries")
    val entries: List<AgentSkillsPullHistoryEntry>,
)
