/*
 * Serializable assignment of an agent to an account generation and id, listing its repository
 * operations; credential access is optional and is null when absent from input.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryAgentAccountAssignment(
    @SerialName("accountGeneration")
    val accountGeneration: Long,
    @SerialName("accountId")
    val accountId: String,
    @SerialName("credentialAccess")
    val credentialAccess: RepositoryAgentAccountAssignmentCredentialAccess? = null,
    @SerialName("operations")
    val operations: List<RepositoryOperation>,
)
