/*
 * Defines a serializable record for one text part of a saved Telegram export, holding its index,
 * character count, state and related Telegram message ids.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes failure, kind and messageId even at their defaults, so kind always appears,
 * as "text" unless set otherwise.
 */
@Serializable
public data class TelegramSavedExportTextPart(
    @SerialName("chars") public val chars: Long,
    @SerialName("failure") @EncodeDefault public val failure: String? = null,
    @SerialName("index") public val index: Long,
    @SerialName("kind") @EncodeDefault public val kind: String = "text",
    @SerialName("messageId") @EncodeDefault val messageId: String? = null,
    @SerialName("state") public val state: TelegramSavedExportPartState,
    @SerialName("telegramMessageIds") public val telegramMessageIds: List<Long>,
) : TelegramSavedExportPart
