/*
 * Serializable payload for a projection variant carrying a server name and its URL.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TaskSourceAgentProjectionMcp(
    @SerialName("server") val server: String,
    @SerialName("url") val url: String,
) : TaskSourceAgentProjection
