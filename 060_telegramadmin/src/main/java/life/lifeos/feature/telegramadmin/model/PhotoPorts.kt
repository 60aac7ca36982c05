package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramUpload
import life.lifeos.core.network.PreparedImage
import life.lifeos.core.telegram.TelegramWrite

/**
 * The three commands a photo change is built from.
 */
interface PhotoPorts {
    /** Prepares the bytes the caller picked for upload. */
    suspend fun prepare(source: ByteArray): PreparedImage
    /** Uploads the prepared image. */
    suspend fun upload(image: PreparedImage): TelegramWrite<TelegramUpload>
    /** Sets the photo from the given upload. */
    suspend fun setPhoto(uploadId: String?): TelegramWrite<TelegramCommandStatus>
}
