/*
 * Handles reactions and deletion for chat messages, publishing two StateFlows: a pending delete
 * request for a confirmation dialog and a notice with the latest command result. askDelete or
 * askDeleteMany stores a request, deleteForEveryone may adjust it, and confirmDelete or
 * cancelDelete clears it. react and confirmDelete both go through run, which launches the command
 * in the given scope.
 */
package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.featurekit.telegram.WriteNotice
import life.lifeos.core.featurekit.telegram.commandNotice
import life.lifeos.core.strings.Localizer
import life.lifeos.core.telegram.TelegramChat
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.feature.telegramchat.logic.ChatItem
import life.lifeos.feature.telegramchat.logic.DeleteReach
import life.lifeos.feature.telegramchat.logic.MessageMenuRules

internal class MessageCommands(
    private val chat: TelegramChat,
    private val localizer: Localizer,
    private val scope: CoroutineScope,
    private val elsewhere: (String) -> TelegramChat? = { null },
) {
    // Null means there is nothing to show; dismissNotice resets it.
    private val mutableNotice = MutableStateFlow<WriteNotice?>(null)
    val notice: StateFlow<WriteNotice?> = mutableNotice.asStateFlow()

    fun dismissNotice() { mutableNotice.value = null }

    fun react(
        message: TelegramMessage,
        emoji: String,
    ) {
        // If this emoji is already chosen, null is sent to remove it, so a second tap toggles the
        // reaction off.
        val mine = message.reactions.any { it.emoji == emoji && it.chosen }
        run { chat.react(message.id, if (mine) null else emoji) }
    }

    private val mutableDeleting = MutableStateFlow<DeleteRequest?>(null)
    val deleting: StateFlow<DeleteRequest?> = mutableDeleting.asStateFlow()

    fun askDelete(
        message: TelegramMessage,
        saved: Boolean,
    ) {
        // A null reach means the message can't be deleted, so no request is stored.
        val reach = MessageMenuRules.reach(message, saved) ?: return
        val from = message.migratedFrom
        mutableDeleting.value =
            DeleteRequest(
                ids = listOf(message.id),
                reach = reach,
                everyone = from == null && reach == DeleteReach.Everyone,
                from = from,
            )
    }

    fun askDeleteMany(
        items: Collection<ChatItem.Message>,
        saved: Boolean,
    ) {
        val reach = MessageSelection.reach(items, saved) ?: return
        // An item may carry several ids, and all of them are deleted.
        val ids = items.flatMap { it.ids }
        mutableDeleting.value =
            DeleteRequest(
                ids = ids,
                reach = reach,
                everyone = reach == DeleteReach.Everyone,
            )
    }

    /** Только пока выбор "всё или только у себя" ещё возможен. */
    fun deleteForEveryone(everyone: Boolean) {
        mutableDeleting.update { if (it != null && it.reach == DeleteReach.Choice && it.from == null) it.copy(everyone = everyone) else it }
    }

    fun cancelDelete() { mutableDeleting.value = null }

    fun confirmDelete() {
        val request = mutableDeleting.value ?: return
        // Cleared first, so the dialog closes even when no target chat is found.
        mutableDeleting.value = null
        val target =
            request.from?.let { elsewhere(it) ?: return } ?: chat
        // A delete through from never deletes for everyone.
        run { target.delete(request.ids, everyone = request.everyone && request.from == null) }
    }

    fun run(command: suspend () -> TelegramWrite<TelegramCommandStatus>) {
        // Each result overwrites the notice, so it shows whichever command finishes last.
        scope.launch { mutableNotice.value = localizer.commandNotice(command()) }
    }
}
