/*
 * Command result holding a list of messages, tagged by a kind string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes kind even at its default value, so the encoded output carries the tag.
 */
@Serializable
data class TelegramScheduledMessages(
    @SerialName("kind")
    @EncodeDefault
    val kind: String = "scheduled",
    @SerialName("messages")
    @Serializable(with = TolerantListSerializer::class)
    val messages: List<TelegramMessage>,
) : TelegramCommandResult
