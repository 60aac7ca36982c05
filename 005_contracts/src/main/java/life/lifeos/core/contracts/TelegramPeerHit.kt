package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A Telegram peer found by a chat search.
 */
@Serializable
data class TelegramPeerHit(
    @SerialName("contact")
    val contact: Boolean,
    @SerialName("kind")
    val kind: TelegramPeerKind,
    @SerialName("listed")
    val listed: Boolean,
    @SerialName("members")
    @EncodeDefault
    val members: Long? = null,
    @SerialName("peer")
    val peer: String,
    @SerialName("photo")
    @EncodeDefault
    val photo: TelegramMediaRef? = null,
    @SerialName("title")
    val title: String,
    @SerialName("username")
    @EncodeDefault
    val username: String? = null,
)
