/*
 * Serializable request body for a repository's agent assignment: account and binding lists, an
 * enabled flag and two revision values.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateRepositoryAgentAssignment(
    @SerialName("accounts")
    val accounts: List<RepositoryAgentAccountAssignment>,
    @SerialName("bindingIds")
    val bindingIds: List<String>,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("enabled")
    val enabled: Boolean,
    @SerialName("expectedRevision")
    val expectedRevision: Long,
    @SerialName("profileRevision")
    val profileRevision: String,
)
