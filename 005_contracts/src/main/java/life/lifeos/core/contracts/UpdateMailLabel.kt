/*
 * Request payload for changing a mail label, serialized by kotlinx.serialization under fixed
 * serial names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only clientRequestId is required; color and name default to null, so input may omit either.
 */
@Serializable
data class UpdateMailLabel(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("color")
    val color: MailLabelColor? = null,
    @SerialName("name")
    val name: String? = null,
)
