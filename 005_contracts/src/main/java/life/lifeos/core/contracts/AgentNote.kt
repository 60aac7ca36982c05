/*
 * Holds one agent note's content, path and title, serialized under those exact JSON keys.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentNote(
    @SerialName("content")
    val content: String,
    @SerialName("path")
    val path: String,
    @SerialName("title")
    val title: String,
)
