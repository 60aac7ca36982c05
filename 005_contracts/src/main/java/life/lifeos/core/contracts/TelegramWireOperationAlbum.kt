package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sends an album of media.
 */
@Serializable
public data class TelegramWireOperationAlbum(
    @SerialName("caption")
    @EncodeDefault
    public val caption: TelegramWireText? = null,
    @SerialName("files")
    public val files: List<TelegramWireOperationAlbumFilesItem>,
) : TelegramWireOperation
