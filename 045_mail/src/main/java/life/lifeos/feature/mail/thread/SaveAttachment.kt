/*
 * Routes a save through the model's download call, passing true as the third argument.
 */
package life.lifeos.feature.mail.thread

import life.lifeos.core.contracts.MailAttachment
import life.lifeos.core.contracts.MailMessage

private suspend fun saveAttachment(model: MailThreadModel, message: MailMessage, attachment: MailAttachment) =
    model.download(message, attachment, true)
