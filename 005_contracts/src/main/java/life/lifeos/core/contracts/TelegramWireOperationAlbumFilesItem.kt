package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Media item.
 */
@Serializable
public data class TelegramWireOperationAlbumFilesItem(
    @SerialName("data")
    public val `data`: String,
    /**
     * Original file name.
     */
    @SerialName("name")
    public val name: String,
    @SerialName("sendAs")
    @Serializable(with = TelegramWireOperationAlbumFilesItemSendAsSerializer::class)
    public val sendAs: TelegramWireOperationAlbumFilesItemSendAs,
)
