package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Page of the reply feed. */
@Serializable
data class ReplyFeedPage(
    @SerialName("items")
    @Serializable(with = TolerantListSerializer::class)
    val items: List<ReplyFeedItem>,
    @SerialName("nextBefore")
    @EncodeDefault
    val nextBefore: String? = null,
    @SerialName("unreadCount")
    val unreadCount: Long,
)
