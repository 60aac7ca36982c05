/*
 * Suspends while the model downloads the attachment, passing no third argument, unlike
 * saveAttachment, which passes true.
 */
package life.lifeos.feature.mail.thread

import life.lifeos.core.contracts.MailAttachment
import life.lifeos.core.contracts.MailMessage

private suspend fun downloadAttachment(model: MailThreadModel, message: MailMessage, attachment: MailAttachment) =
    model.download(message, attachment)
