package life.lifeos.feature.mail.thread

import life.lifeos.core.contracts.MailAttachment

/**
 * Bound to one message: callbacks take only the attachment, and save defaults to doing nothing.
 */
class MessageActions(
    val download: (MailAttachment) -> Unit,

    val openHtml: () -> Unit,

    /** Id of the item currently downloading, or null when idle. */
    val downloading: String? = null,

    val partial: Boolean = false,

    val save: (MailAttachment) -> Unit = {},

    /** Whether the body came from an online fetch. */
    val htmlOnline: Boolean = false,
)
