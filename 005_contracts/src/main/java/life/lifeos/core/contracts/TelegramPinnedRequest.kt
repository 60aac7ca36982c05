/*
 * Serializable request with a required client request id and an optional topic id, null when
 * absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class TelegramPinnedRequest(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("topicId")
    val topicId: Double? = null,
)
