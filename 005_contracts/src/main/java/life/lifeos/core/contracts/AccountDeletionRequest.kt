/*
 * Serializable request body for deleting an account; @EncodeDefault writes confirmation even when
 * it keeps its default value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AccountDeletionRequest(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("confirmation")
    @EncodeDefault
    val confirmation: String = "DELETE-ACCOUNT",
    @SerialName("expectedRevision")
    val expectedRevision: String,
)
