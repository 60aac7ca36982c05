package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Phone-facing Handout view. [revealedAt]/[revokedAt] are nullable and `@EncodeDefault`-backed:
 * they encode `null` on the wire rather than being omitted, so the fields are always present.
 */
@Serializable
data class HandoutView(
    @SerialName("createdAt") val createdAt: String,
    @SerialName("expiresAt") val expiresAt: String,
    @SerialName("id") val id: String,
    @SerialName("revealedAt") @EncodeDefault val revealedAt: String? = null,
    @SerialName("revokedAt") @EncodeDefault val revokedAt: String? = null,
    @SerialName("state") val state: HandoutState,
    @SerialName("title") val title: String,
)
