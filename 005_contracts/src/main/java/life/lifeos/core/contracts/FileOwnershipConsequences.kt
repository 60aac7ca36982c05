/*
 * Serializable record carrying an ownership action, confirmation text, expiry, file reference,
 * pending flag, permission id and recipient address, each under its matching JSON key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * expiresAt stays an unparsed String, and action goes through its own serializer, so unrecognized
 * action codes still decode.
 */
@Serializable
data class FileOwnershipConsequences(
    @SerialName("action")
    val action: FileOwnershipConsequencesAction,
    @SerialName("confirmation")
    val confirmation: String,
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("file")
    val file: FileRef,
    @SerialName("pending")
    val pending: Boolean,
    @SerialName("permissionId")
    val permissionId: String,
    @SerialName("recipientAddress")
    val recipientAddress: String,
)
