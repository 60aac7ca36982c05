/*
 * Holds one media item's artifact id, attachment mode, byte size and name for
 * kotlinx.serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The `as` field is encoded by TelegramAttachmentModeSerializer, not its type's default
 * serializer.
 */
@Serializable
public data class TelegramSavedExportMediaItem(
    val artifactId: String,
    @Serializable(with = TelegramAttachmentModeSerializer::class)
    val `as`: TelegramAttachmentMode,
    val bytes: Long,
    val name: String,
)
