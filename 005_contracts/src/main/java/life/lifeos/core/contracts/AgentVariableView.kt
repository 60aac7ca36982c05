package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One agent variable's identity. This view has no `value` field.
 */
@Serializable
data class AgentVariableView(
    @SerialName("agentId")
    @EncodeDefault
    val agentId: String? = null,
    /** Agent display name; null when absent. */
    @SerialName("agentName")
    @EncodeDefault
    val agentName: String? = null,
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("id")
    val id: String,
    @SerialName("migrated")
    val migrated: Boolean,
    @SerialName("name")
    val name: String,
    @SerialName("scope")
    val scope: AgentVariableScope,
    @SerialName("updatedAt")
    val updatedAt: String,
)
