/*
 * Telegram upload-session target that serializes as an account ID plus a kind tag.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UploadSessionTelegramTarget(
    @SerialName("accountId") val accountId: String,
    @SerialName("kind") @EncodeDefault val kind: String = "telegram",
) : UploadSessionTarget
