/*
 * Binds one message into a no-argument callback that asks the message handlers to open its HTML.
 */
package life.lifeos.feature.mail.thread

import life.lifeos.core.contracts.MailMessage

private class OpenHtmlHandler(
    private val messages: MessageHandlers,
    private val message: MailMessage,
) : () -> Unit {
    override fun invoke() = messages.openHtml(message)
}
