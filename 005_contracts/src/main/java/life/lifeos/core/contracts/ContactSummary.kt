package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under contractJson, null alias and handle are still written, but a null avatarRevision is left
 * out.
 */
@Serializable
data class ContactSummary(
    @SerialName("addedAt") val addedAt: String,
    @SerialName("alias") @EncodeDefault val alias: String? = null,
    @SerialName("avatarRevision") val avatarRevision: String? = null,
    @SerialName("displayName") val displayName: String,
    @SerialName("handle") @EncodeDefault val handle: String? = null,
    @SerialName("id") val id: String,
)
