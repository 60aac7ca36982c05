package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One page of message search results.
 *
 * [nextBefore] continues the search on the next page and is always encoded, even when null.
 * [remaining] tells how many more hits there are; it is only encoded when present.
 */
@Serializable
data class MessageSearchPage(
    @SerialName("messages") val messages: List<MessageSearchHit>,
    @SerialName("nextBefore") @EncodeDefault val nextBefore: String? = null,
    @SerialName("remaining") val remaining: MessageSearchRemaining? = null,
)
