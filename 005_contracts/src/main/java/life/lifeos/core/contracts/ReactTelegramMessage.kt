/*
 * Serializable record pairing a client request id with an optional emoji.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReactTelegramMessage(
    @SerialName("clientRequestId") val clientRequestId: String,
    @SerialName("emoji") @EncodeDefault val emoji: String? = null,
)
