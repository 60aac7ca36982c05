package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Reference to a draft artifact, identified by its artifact id and the room it belongs to.
 */
@Serializable
data class AgentDraftReference(
    @SerialName("artifactId")
    val artifactId: String,
    @SerialName("roomId")
    val roomId: String,
)
