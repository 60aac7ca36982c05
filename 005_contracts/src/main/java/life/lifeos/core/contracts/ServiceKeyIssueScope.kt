package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Resource scope constraining what a service key may access.
 */
@Serializable
public data class ServiceKeyIssueScope(
    @SerialName("roomId")
    val roomId: String,
    @SerialName("services")
    val services: List<String>,
)
