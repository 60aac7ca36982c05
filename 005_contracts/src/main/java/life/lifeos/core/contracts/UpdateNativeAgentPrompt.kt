/*
 * Serializable request body carrying prompt text and a client request id, with JSON keys fixed by
 * @SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateNativeAgentPrompt(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("text")
    val text: String,
)
