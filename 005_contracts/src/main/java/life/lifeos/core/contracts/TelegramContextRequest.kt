/*
 * Serializable request that names a message by id and carries a client request id; input without
 * after decodes to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramContextRequest(
    @SerialName("after")
    val after: Double? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("messageId")
    val messageId: Long,
)
