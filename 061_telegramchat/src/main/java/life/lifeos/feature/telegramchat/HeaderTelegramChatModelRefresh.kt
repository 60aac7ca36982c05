/*
 * Wraps TelegramChatModel.refresh as a no-argument callback bound to one model.
 */
package life.lifeos.feature.telegramchat

import life.lifeos.feature.telegramchat.model.TelegramChatModel

internal class HeaderTelegramChatModelRefresh(
    private val model: TelegramChatModel,
) : () -> Unit {
    override fun invoke() {
        model.refresh()
    }
}
