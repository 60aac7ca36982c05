package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so decoding fails when either key is missing.
 */
@Serializable
data class ConfirmTelegramOwnerDm(
    /** Id of the Telegram candidate to confirm. */
    @SerialName("candidateId")
    val candidateId: String,
    /** Id of the client request. */
    @SerialName("clientRequestId")
    val clientRequestId: String,
)
