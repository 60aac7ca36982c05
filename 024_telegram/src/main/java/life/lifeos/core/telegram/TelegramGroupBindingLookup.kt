package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramGroupBinding
import life.lifeos.core.contracts.TelegramGroupBindingState

/**
 * Picks the representative binding of a chat: a live binding wins;
 * otherwise the first known binding explains the current chat state.
 */
object TelegramGroupBindingLookup {
    /**
     * Inviting counts as live alongside Active.
     */
    fun isLive(binding: TelegramGroupBinding): Boolean =
        binding.state == TelegramGroupBindingState.Inviting || binding.state == TelegramGroupBindingState.Active

    fun ofChat(bindings: List<TelegramGroupBinding>, peer: String): TelegramGroupBinding? {
        // A peer with no chat id yields null without scanning the bindings.
        val chatId = TelegramGroupChatIds.chatIdOfPeer(peer) ?: return null
        val matching = bindings.filter { it.chatId == chatId }
        return visibleOf(matching)
    }

    /**
     * Ignores bindings in an unknown state, prefers a live one, and hides a
     * binding the owner disconnected without a failure.
     */
    private fun visibleOf(bindings: List<TelegramGroupBinding>): TelegramGroupBinding? {
        val known = bindings.filter { it.state !is TelegramGroupBindingState.Unknown }
        // A live binding wins wherever it sits; only without one does list order decide, so the
        // caller's ordering matters.
        val latest = known.firstOrNull(::isLive) ?: known.firstOrNull() ?: return null
        val closedByOwner = latest.state == TelegramGroupBindingState.Disconnected && latest.failure == null
        return if (closedByOwner) null else latest
    }
}
