/*
 * Serializable record naming an agent, its room, title and profile revision, and whether it can be
 * assigned.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryAgentTarget(
    @SerialName("agentId") val agentId: String,
    @SerialName("canAssign") val canAssign: Boolean,
    @SerialName("profileRevision") val profileRevision: String,
    @SerialName("reasonCode") @EncodeDefault val reasonCode: String? = null,
    @SerialName("roomId") val roomId: String,
    @SerialName("title") val title: String
)
