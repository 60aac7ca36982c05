package life.lifeos.feature.telegramchat.forward

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.telegram.commandFailure
import life.lifeos.core.navigation.TelegramForwardRoute
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.feature.telegramchat.logic.SavedChat

/** Owns a message forward's state: picking a target and handing the messages to the account client. */
class ForwardModel(
    private val source: TelegramPeer.Account,
    route: TelegramForwardRoute,
    private val services: AppServices,
) {
    private val ids = route.messageIds
    private val scope = services.featureScope("telegram-forward")
    private val account = services.telegram.accountOf(route.accountId)

    val search = account.dialogSearch(scope)

    private val mutable = MutableStateFlow(ForwardState())

    /** The observable phase. */
    val state: StateFlow<ForwardState> = mutable.asStateFlow()

    /** Loads the target list with an empty filter. */
    fun start() {
        search.search("")
    }

    /** Releases the searcher and cancels in-flight sends as the screen leaves. */
    fun close() {
        search.close()
        // Cancelling the scope drops a pending forward, so done never fires after close.
        scope.cancel()
    }

    /** Forward targets out of [dialogs]. */
    fun targets(dialogs: List<TelegramDialog>): List<TelegramDialog> =
        SavedChat.forwardTargets(dialogs)

    /** Forwards the messages to [dialog]; [done] fires when the forward succeeded. */
    fun forward(dialog: TelegramDialog, done: (TelegramDialog) -> Unit) {
        // Peers that are not accounts return here without changing state or calling done.
        val to = target(dialog) ?: return
        // The check and the write below are not atomic, so this guard assumes forward is only
        // called from one thread; a second pick while sending is ignored.
        if (mutable.value.sending != null) return // a forward is in flight
        // Replacing the whole state also clears an earlier failure when a new forward starts.
        mutable.value = ForwardState(sending = dialog.peer)
        scope.launch {
            val failure = services.localizer.commandFailure(account.chat(source).forward(ids, to))
            // Sending clears on both outcomes; failure is null on success.
            mutable.value = ForwardState(failure = failure)
            if (failure == null) done(dialog)
        }
    }

    /** The dialog's [TelegramPeer.Account], or null when its peer is not an account. */
    private fun target(dialog: TelegramDialog): TelegramPeer.Account? =
        TelegramPeer.parse(dialog.peer) as? TelegramPeer.Account
}
