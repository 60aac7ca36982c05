package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes "kind" always serialized, even at its default "pinned", so encoded output
 * carries it.
 */
@Serializable
public data class TelegramPinnedMessages(
    @SerialName("kind")
    @EncodeDefault
    val kind: String = "pinned",
    // Elements that fail to decode are tolerated by the list serializer
    @SerialName("messages")
    @Serializable(with = TolerantListSerializer::class)
    val messages: List<TelegramMessage>,
) : TelegramCommandResult
