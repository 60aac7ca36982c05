/*
 * Serializable payload with two required strings, clientRequestId and link.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either key is missing.
 */
@Serializable
data class RevokeTelegramInvite(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("link")
    val link: String,
)
