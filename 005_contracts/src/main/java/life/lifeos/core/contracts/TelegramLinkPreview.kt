package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Preview card for a URL. */
@Serializable
data class TelegramLinkPreview(
    @SerialName("description")
    @EncodeDefault
    val description: String? = null,
    @SerialName("photo")
    @EncodeDefault
    val photo: TelegramMediaRef? = null,
    @SerialName("siteName")
    @EncodeDefault
    val siteName: String? = null,
    @SerialName("title")
    @EncodeDefault
    val title: String? = null,
    @SerialName("url")
    val url: String,
)
