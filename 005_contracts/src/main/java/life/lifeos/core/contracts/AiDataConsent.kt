package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Consent for sending data to AI.
 *
 * [granted] states the user's choice; [text] and [decidedAt] are always written, even when null.
 */
@Serializable
data class AiDataConsent(
    @SerialName("decidedAt")
    @EncodeDefault
    val decidedAt: String? = null,
    @SerialName("granted")
    val granted: Boolean,
    @SerialName("text")
    @EncodeDefault
    val text: String? = null
)
