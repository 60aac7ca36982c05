package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized wipe request body; clientRequestId has no default and must always be supplied.
 */
@Serializable
data class QaWipeRequest(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    // Fixed confirmation phrase; always written out, even when left at its default.
    @SerialName("confirmation")
    @EncodeDefault val confirmation: String = "DELETE-ALL-ACCOUNTS",
)
