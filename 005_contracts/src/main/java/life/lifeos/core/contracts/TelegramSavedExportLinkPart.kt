/*
 * Holds one link entry of a saved Telegram export as a serializable record implementing
 * TelegramSavedExportPart.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Fields marked EncodeDefault are written even when left at their defaults, so the output always
 * carries kind and explicit nulls; state is encoded through its own serializer.
 */
@Serializable
data class TelegramSavedExportLinkPart(
    val artifactId: String,
    @EncodeDefault
    val failure: String? = null,
    val index: Long,
    @EncodeDefault
    val kind: String = "link",
    @EncodeDefault
    val messageId: String? = null,
    @Serializable(with = TelegramSavedExportPartStateSerializer::class)
    val state: TelegramSavedExportPartState,
    val telegramMessageIds: List<Long>,
    @EncodeDefault
    val url: String? = null,
) : TelegramSavedExportPart
