package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.TelegramAccountSummary
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.telegram.TelegramDialogSearchState

/**
 * Immutable state of sending a message to Telegram.
 *
 * [query] + [found] are the connected accounts' dialogs matching it, exactly as the
 * lookup found them.
 */
internal data class TelegramSendState(
    val message: RoomMessage? = null,
    val accounts: List<TelegramAccountSummary>? = null,
    val accountId: String? = null,
    val query: String = "",
    val found: TelegramDialogSearchState = TelegramDialogSearchState(),
    val sending: String? = null,
    val error: String? = null,
) {
    /** The found dialogs that can be sent to. */
    val targets: List<TelegramDialog> get() = found.dialogs.filter { it.canSend }
}
