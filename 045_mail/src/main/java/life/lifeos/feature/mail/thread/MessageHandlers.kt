/*
 * Bundles callbacks that each receive the message: download or save an attachment, open HTML; save
 * defaults to doing nothing.
 */
package life.lifeos.feature.mail.thread

import life.lifeos.core.contracts.MailAttachment
import life.lifeos.core.contracts.MailMessage

class MessageHandlers(
    val download: (MailMessage, MailAttachment) -> Unit,

    val openHtml: (MailMessage) -> Unit,

    val save: (MailMessage, MailAttachment) -> Unit = { _, _ -> },
)
