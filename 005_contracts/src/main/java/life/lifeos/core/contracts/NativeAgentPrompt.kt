/*
 * Serializable wrapper carrying one prompt string under the JSON key "text".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class NativeAgentPrompt(
    @SerialName("text") val text: String
)
