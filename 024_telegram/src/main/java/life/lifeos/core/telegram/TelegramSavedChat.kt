package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramSavedTarget

/**
 * One saved-messages chat as it lives in [TelegramSavedChats]: the contract
 * [TelegramSavedTarget] plus the matching dialog, if known, and its cached
 * previews.
 */
data class TelegramSavedChat(
    val target: TelegramSavedTarget,
    val dialog: TelegramDialog? = null,
    /** The cached previews for this chat. */
    val previews: TelegramPreviews = TelegramPreviews(),
) {
}
