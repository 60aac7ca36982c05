/*
 * Wraps ChatContext.open as a (Long) -> Unit callback bound to one context.
 */
package life.lifeos.feature.telegramchat

import life.lifeos.feature.telegramchat.model.ChatContext

internal class ChatContextOpen(
    private val context: ChatContext,
) : (Long) -> Unit {
    override fun invoke(value: Long) {
        context.open(value)
    }
}
