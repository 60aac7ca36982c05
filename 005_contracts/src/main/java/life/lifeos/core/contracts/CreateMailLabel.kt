/*
 * Serializable payload for creating a mail label, carrying a client request id, a name and an
 * optional color.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires clientRequestId and name; an absent color becomes null.
 */
@Serializable
data class CreateMailLabel(
    @SerialName("clientRequestId") val clientRequestId: String,
    @SerialName("color") val color: MailLabelColor? = null,
    @SerialName("name") val name: String,
)
