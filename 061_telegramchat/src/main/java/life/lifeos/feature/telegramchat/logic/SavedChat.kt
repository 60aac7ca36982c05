/*
 * Answers feed-state questions that hold only for the saved chat, and orders the dialogs offered
 * as forward targets. A null or false saved flag counts as not saved.
 */
package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.telegram.TelegramMessageFeedState
import life.lifeos.core.telegram.TelegramPeer

object SavedChat {

    fun empty(state: TelegramMessageFeedState): Boolean =
        state.dialog?.saved == true && !state.syncing &&
            state.messages.isEmpty() && state.outgoing.isEmpty()

    fun searchesByType(state: TelegramMessageFeedState): Boolean =
        state.dialog?.saved == true

    fun offersChats(state: TelegramMessageFeedState): Boolean =
        state.dialog?.saved == true

    fun forwardTargets(dialogs: List<TelegramDialog>): List<TelegramDialog> {
        // Keeps sendable dialogs whose peer parses to an account.
        val targets = dialogs.filter { it.canSend && TelegramPeer.parse(it.peer) is TelegramPeer.Account }
        // Saved dialogs come first, and each group keeps its input order, so [A, S, B] with S
        // saved becomes [S, A, B].
        return targets.filter { it.saved == true } + targets.filterNot { it.saved == true }
    }
}
