package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** Who authored a surfaced message. */
@Serializable
data class RoomMessageAuthor(
    val displayName: String,
    @EncodeDefault
    val id: String? = null,
    /**
     * The integration the message arrived from, if any.
     * Omitted from the encoded form when `null`.
     */
    val integration: MessageAddresseeIntegration? = null,
    val isSelf: Boolean,
    val kind: RoomMessageAuthorKind,
)
