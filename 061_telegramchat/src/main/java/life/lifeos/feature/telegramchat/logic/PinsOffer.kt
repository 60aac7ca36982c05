/*
 * Offers pins when the open dialog is the saved chat or when any loaded message is explicitly
 * marked pinnable, where a null flag counts as not pinnable.
 */
package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.telegram.TelegramMessageFeedState

object PinsOffer {

    fun offered(state: TelegramMessageFeedState): Boolean =
        state.dialog?.saved == true || state.messages.any { it.pinnable == true }
}
