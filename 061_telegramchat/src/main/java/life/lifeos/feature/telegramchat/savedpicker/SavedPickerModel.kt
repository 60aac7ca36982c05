/*
 * Runs a picker over one account's saved chat. It parses the target peer, builds a message feed
 * and a ChatSearch for that peer, and keeps the multi-selection in a state flow. Callers use start
 * first, then older, toggle and attach, and finally close. picks shows search hits while a query
 * is active and the feed's offered messages otherwise. attach hands the selected message ids to
 * the import service.
 */
package life.lifeos.feature.telegramchat.savedpicker

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramSavedTarget
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.telegram.TelegramImportRequest
import life.lifeos.core.telegram.TelegramMessageFeedState
import life.lifeos.core.telegram.TelegramMessageQuery
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.feature.telegramchat.logic.SavedPick
import life.lifeos.feature.telegramchat.logic.SavedSelection
import life.lifeos.feature.telegramchat.model.ChatSearch
import life.lifeos.feature.telegramchat.model.ChatSearchState
import life.lifeos.feature.telegramchat.model.MessageSearcher

/**
 * Drives the Saved Messages picker: search, multi-select and the import of the selection.
 */
public class SavedPickerModel(
    private val roomId: String,
    private val target: TelegramSavedTarget,
    private val services: AppServices,
) {
    /**
     * The feed and search launches share this scope, and close cancels it, so the model cannot be
     * used again after close.
     */
    private val scope = services.featureScope("telegram-saved-picker")
    private val account = services.telegram.accountOf(target.accountId)
    /**
     * A peer that does not parse as an Account leaves both peer and feed null. The picker then
     * shows an empty default feed state, and start only logs a warning.
     */
    private val peer = TelegramPeer.parse(target.peer) as? TelegramPeer.Account
    private val feed = peer?.let { account.messageFeed(it) }

    private val selectionState = MutableStateFlow(SavedSelection())

    /** Searches the saved chat through the account's lookups. */
    public val search: ChatSearch =
        ChatSearch(
            searcher =
                object : MessageSearcher {
                    // A search needs a parsed Account peer. Without one, requireNotNull throws
                    // IllegalArgumentException inside this call.
                    override suspend fun search(query: TelegramMessageQuery): TelegramWrite<TelegramCommandStatus> = account.lookups.searchChat(requireNotNull(peer), query)
                },
            localizer = services.localizer,
            sleeper = services.sync.sleeper,
            scope = scope,
        )

    /**
     * The fallback flow is never updated, so an unparsed peer always lists no feed messages.
     */
    public val latest: StateFlow<TelegramMessageFeedState> = feed?.state ?: MutableStateFlow(TelegramMessageFeedState())
    public val selection: StateFlow<SavedSelection> = selectionState.asStateFlow()

    /** What the picker lists: the search hits while searching, otherwise the feed's offered messages. */
    public fun picks(
        feed: TelegramMessageFeedState,
        found: ChatSearchState,
    ): List<SavedPick> =
        if (found.asks) {
            // A null hits list shows no picks while a search query is active.
            found.hits.orEmpty().map { SavedPick.of(it.message) }
        } else {
            SavedPick.offered(feed.messages)
        }

    /** Opens the search and starts the message feed. */
    public fun start() {
        // The search is opened even when the feed cannot start.
        search.open()
        val feed = this.feed
        if (feed == null) {
            services.logger.warning("telegram_saved_picker_unavailable", mapOf("reason" to "peer_unparsed"))
            return
        }
        // start returns at once, and the feed begins inside the scope.
        scope.launch { feed.start() }
    }

    /** Asks the feed for older saved messages. */
    public fun older() {
        // This does nothing when the feed is null.
        scope.launch { feed?.older() }
    }

    /**
     * Selects or deselects [pick], or shows why it cannot be chosen.
     */
    public fun toggle(pick: SavedPick) {
        val selection = selectionState.value
        // When a refusal is found, the selection stays unchanged and an error toast explains why.
        val refusal = selection.refusal(pick)
        if (refusal != null) {
            services.toasts.show(refusal.text(services.localizer), ToastCenter.Kind.Error)
            return
        }
        selectionState.value = selection.toggled(pick)
    }

    /**
     * Starts importing the selected saved messages. Returns false when nothing
     * is selected.
     */
    public fun attach(): Boolean {
        val selection = selectionState.value
        // An empty selection returns false without starting an import or showing a toast.
        if (selection.isEmpty) {
            return false
        }
        // The selection is not cleared after the import starts, so the same ids stay selected.
        services.telegramImports.start(
            TelegramImportRequest(
                roomId = roomId,
                peer = target.peer,
                messageIds = selection.messageIds,
                accountId = target.accountId,
            ),
        )
        return true
    }

    public fun close() {
        // The feed stops and the search closes before the scope is cancelled. Cancelling the scope
        // also stops any work still running from start or older.
        feed?.stop()
        search.close()
        scope.cancel()
    }
}
