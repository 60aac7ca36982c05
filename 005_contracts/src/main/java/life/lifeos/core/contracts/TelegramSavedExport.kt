/*
 * Serializable record of one export for an account, whose parts and state are encoded by their own
 * custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * The failure field carries EncodeDefault, so a null failure is still written as an explicit null
 * even when the format omits default values.
 */
@Serializable
data class TelegramSavedExport(
    val accountId: String,
    val clientRequestId: String,
    val createdAt: String,
    @EncodeDefault
    val failure: String? = null,
    val id: String,
    val parts: List<@Serializable(with = TelegramSavedExportPartSerializer::class) TelegramSavedExportPart>,
    @Serializable(with = TelegramSavedExportStateSerializer::class)
    val state: TelegramSavedExportState
)
