/*
 * Serializable invite description: link and requestApproval are required, while expiresAt, title
 * and usageLimit may be omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With EncodeDefault, a null expiresAt, title or usageLimit is still written as an explicit JSON
 * null rather than dropped.
 */
@Serializable
data class TelegramAgentInvite(
    @SerialName("expiresAt")
    @EncodeDefault
    val expiresAt: String? = null,
    @SerialName("link")
    val link: String,
    @SerialName("requestApproval")
    val requestApproval: Boolean,
    @SerialName("title")
    @EncodeDefault
    val title: String? = null,
    @SerialName("usageLimit")
    @EncodeDefault
    val usageLimit: Double? = null
)
