/*
 * Holds one media part of a saved Telegram export as a serializable record, joining its byte
 * counts and Telegram message ids with its media items and a state that is written through its own
 * serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramSavedExportMediaPart(
    @SerialName("bytes")
    val bytes: Long,
    @SerialName("failure")
    @EncodeDefault
    val failure: String? = null,
    @SerialName("index")
    val index: Long,
    @SerialName("items")
    val items: List<TelegramSavedExportMediaItem>,
    @SerialName("kind")
    @EncodeDefault
    val kind: String = "media",
    @SerialName("messageId")
    @EncodeDefault
    val messageId: String? = null,
    @SerialName("state")
    @Serializable(with = TelegramSavedExportPartStateSerializer::class)
    val state: TelegramSavedExportPartState,
    @SerialName("telegramMessageIds")
    val telegramMessageIds: List<Long>,
    @SerialName("transferredBytes")
    val transferredBytes: Long,
) : TelegramSavedExportPart
