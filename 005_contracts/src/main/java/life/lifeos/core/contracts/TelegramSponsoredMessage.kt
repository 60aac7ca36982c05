package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sponsored message content from Telegram.
 */
@Serializable
data class TelegramSponsoredMessage(
    @SerialName("additionalInfo")
    @EncodeDefault
    val additionalInfo: String? = null,
    @SerialName("button")
    val button: String,
    @SerialName("id")
    val id: String,
    @SerialName("recommended")
    val recommended: Boolean,
    @SerialName("sponsorInfo")
    @EncodeDefault
    val sponsorInfo: String? = null,
    @SerialName("text")
    val text: String,
    @SerialName("title")
    val title: String,
    @SerialName("url")
    val url: String
)
