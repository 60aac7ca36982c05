/*
 * Serializable mutation naming a tool, with its arguments keyed by string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UiLiveMutation(
    @SerialName("args")
    val args: Map<String, UiLiveArg>,
    @SerialName("name")
    val name: String,
    @SerialName("tool")
    val tool: String,
)
