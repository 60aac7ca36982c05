/*
 * Serializable payload for the "skill" projection variant, holding a single name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaskSourceAgentProjectionSkill(@SerialName("name") val name: String) : TaskSourceAgentProjection
