/*
 * Holds one messenger profile, with its identity and its visibility and invite flags, as an
 * immutable record whose serialized key names are fixed.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unless the format encodes defaults, a null avatarRevision is left out, while EncodeDefault
 * always writes handle, even when null.
 */
@Serializable
data class MessengerProfile(
    @SerialName("avatarRevision") val avatarRevision: String? = null,
    @SerialName("displayName") val displayName: String,
    @SerialName("groupInvitable") val groupInvitable: Boolean,
    @SerialName("handle") @EncodeDefault val handle: String? = null,
    @SerialName("id") val id: String,
    @SerialName("messagePreviewVisible") val messagePreviewVisible: Boolean,
    @SerialName("presenceVisible") val presenceVisible: Boolean,
    @SerialName("readReceiptsVisible") val readReceiptsVisible: Boolean,
)
