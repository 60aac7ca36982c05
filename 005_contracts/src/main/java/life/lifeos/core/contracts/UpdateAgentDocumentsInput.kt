/*
 * Serializable input pairing a prompt with a client request id and previous revision; all three
 * fields lack defaults, so decoding fails if any is missing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateAgentDocumentsInput(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("previousRevision")
    val previousRevision: String,
    @SerialName("prompt")
    val prompt: String,
)
