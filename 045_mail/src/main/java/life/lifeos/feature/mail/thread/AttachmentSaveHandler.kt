package life.lifeos.feature.mail.thread

import life.lifeos.core.contracts.MailAttachment
import life.lifeos.core.contracts.MailMessage

/**
 * Binds one message so that each attachment passed in goes to the message handlers' save call.
 */
private class AttachmentSaveHandler(
    private val messages: MessageHandlers,
    private val message: MailMessage,
) : (MailAttachment) -> Unit {
    override fun invoke(it: MailAttachment) = messages.save(message, it)
}
