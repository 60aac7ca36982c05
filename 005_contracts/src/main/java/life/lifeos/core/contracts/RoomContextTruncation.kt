/*
 * Serializable truncation summary: includedBytes, omittedMessages and truncated are required keys,
 * while includedFrom and includedTo default to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomContextTruncation(
    @SerialName("includedBytes")
    val includedBytes: Double,
    @SerialName("includedFrom")
    val includedFrom: String? = null,
    @SerialName("includedTo")
    val includedTo: String? = null,
    @SerialName("omittedMessages")
    val omittedMessages: Double,
    @SerialName("truncated")
    val truncated: Boolean
)
