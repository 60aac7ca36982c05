/*
 * Serializable body holding a required list of agent id strings, which may be empty.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class PutOwnMcpAgents(
    val agentIds: List<String>,
)
