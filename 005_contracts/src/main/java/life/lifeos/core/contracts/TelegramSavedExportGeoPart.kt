/*
 * Serializable geo entry implementing TelegramSavedExportPart, carrying its artifact, position,
 * state and related Telegram message ids.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * The EncodeDefault fields are always written, so output always contains kind "geo" and explicit
 * nulls for an unset failure or messageId.
 */
@Serializable
data class TelegramSavedExportGeoPart(
    val artifactId: String,
    @EncodeDefault val failure: String? = null,
    val index: Long,
    @EncodeDefault val kind: String = "geo",
    @EncodeDefault val messageId: String? = null,
    val state: TelegramSavedExportPartState,
    val telegramMessageIds: List<Long>,
) : TelegramSavedExportPart
