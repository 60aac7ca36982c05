/*
 * Serializable wrapper that nests one AgentDetail under the JSON key agent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class AgentResponse(val agent: AgentDetail)
