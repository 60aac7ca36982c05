/*
 * Serializable pair of a note's path and title, written under the keys "path" and "title".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentNoteSummary(
    @SerialName("path")
    val path: String,
    @SerialName("title")
    val title: String,
)
