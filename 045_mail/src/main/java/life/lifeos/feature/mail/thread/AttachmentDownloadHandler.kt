/*
 * Binds one message so that each attachment passed to this callback is forwarded to the message
 * handlers' download call.
 */
package life.lifeos.feature.mail.thread

import life.lifeos.core.contracts.MailAttachment
import life.lifeos.core.contracts.MailMessage

private class AttachmentDownloadHandler(
    private val messages: MessageHandlers,
    private val message: MailMessage,
) : (MailAttachment) -> Unit {
    override fun invoke(it: MailAttachment) = messages.download(message, it)
}
