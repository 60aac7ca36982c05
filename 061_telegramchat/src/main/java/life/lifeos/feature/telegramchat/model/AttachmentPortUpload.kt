/*
 * Wraps the account client's upload as a suspending function, so callers can pass an upload file
 * and get back the client's upload write directly, without holding the client itself.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramUpload
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramUploadFile
import life.lifeos.core.telegram.TelegramWrite

internal class AttachmentPortUpload(
    private val client: TelegramAccountClient
) : suspend (TelegramUploadFile) -> TelegramWrite<TelegramUpload> {
    override suspend fun invoke(file: TelegramUploadFile): TelegramWrite<TelegramUpload> = client.upload(file)
}
