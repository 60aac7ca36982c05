/*
 * Serializable attachment record: a required upload id and delivery mode, plus an optional source
 * and thumbnail upload id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramAttachment(
    val `as`: TelegramAttachmentMode,
    val source: TelegramAttachmentSource? = null,
    val thumbUploadId: String? = null,
    val uploadId: String,
)
