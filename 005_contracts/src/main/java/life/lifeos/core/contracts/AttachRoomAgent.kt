/*
 * Serializable payload holding a client request id, a source agent id and revision, and a publish
 * flag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes publishInstructions into the output even when it keeps its default of true,
 * which formats that skip defaults would otherwise leave out.
 */
@Serializable
data class AttachRoomAgent(
    @SerialName("clientRequestId") val clientRequestId: String,
    @SerialName("publishInstructions") @EncodeDefault val publishInstructions: Boolean = true,
    @SerialName("sourceAgentId") val sourceAgentId: String,
    @SerialName("sourceRevision") val sourceRevision: String,
)
