package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Source citation of a reply. */
@Serializable
data class ReplySource(
    @SerialName("domain")
    val domain: String,
    @SerialName("title")
    val title: String,
    @SerialName("url")
    val url: String,
)
