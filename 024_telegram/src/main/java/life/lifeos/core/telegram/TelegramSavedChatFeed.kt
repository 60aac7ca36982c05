package life.lifeos.core.telegram

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.contracts.TelegramSavedTarget
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.ServerFeatures
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts

/**
 * The server-saved main chat: follows the saved target of the account list and surfaces that chat,
 * live, with its dialog read from the target account's client and its previews from that account's
 * preview feed. Also publishes whether the drawer should offer the saved-chat placeholder.
 */
class TelegramSavedChatFeed(
    private val accounts: TelegramAccountsFeed,
    private val accountOf: (accountId: String) -> TelegramAccountClient,
    private val hints: HubWatchParts,
    private val features: ServerFeatures?,
) : TelegramSavedChats {
    private val logger = hints.logger
    private val watch = HubWatch(parts = hints, topics = Telegram.topics)
    private val reading = Mutex()
    private val watchers = AtomicInteger()

    private val mutable = MutableStateFlow<TelegramSavedChat?>(null)
    override val state = mutable.asStateFlow()

    private val offering = MutableStateFlow(false)
    override val offered: StateFlow<Boolean> = offering.asStateFlow()

    private var following: Job? = null
    private var offer: Job? = null

    override suspend fun start() {
        // Starts are counted. Only the first one launches the collectors and attaches the watch;
        // later calls just add to the count.
        if (watchers.incrementAndGet() > 1) return
        following =
            hints.scope.launch {
                accounts.state
                    .map { it.list?.saved }
                    .distinctUntilChanged()
                    .collectLatest { target -> follow(target) }
            }
        // The offer decision combines the account list with the placeholder gate.
        offer =
            hints.scope.launch {
                combine(
                    accounts.state,
                    placeholder(),
                    TelegramSavedOffer::shown,
                ).collect { offering.value = it }
            }
        watch.attach("telegram-saved-chat", this) { chat -> chat.reread() }
        // Warm-restore the account list before anything else reads it.
        accounts.restore()
        // Refresh stale server features before the offer decides whether the placeholder shows.
        features?.refreshIfStale()
        // Load the account list so `state.list?.saved` fires even if the drawer isn't open.
        accounts.start()
    }

    override fun prime() {
        // Seeds the chat only when none is rendered, so an existing chat and its dialog are never
        // replaced by a bare target.
        accounts.state.value.list?.saved?.let { mutable.compareAndSet(null, TelegramSavedChat(it)) }
    }

    /** Drops the rendered chat. */
    internal fun forget() {
        mutable.value = null
    }

    override fun stop() {
        // Only the call that takes the count from 1 to 0 tears down. Extra stops leave the count
        // at zero and return early, so it never goes negative.
        if (watchers.getAndUpdate { (it - 1).coerceAtLeast(0) } != 1) return
        following?.cancel()
        following = null
        offer?.cancel()
        offer = null
        watch.detach()
        accounts.stop()
    }

    internal suspend fun follow(target: TelegramSavedTarget?) {
        // Adopt the choice (keeping its dialog for the same chat), then read that
        // account's dialog and follow its preview history.
        mutable.update { chat ->
            target?.let { TelegramSavedChat(it, chat?.dialog.takeIf { chat?.target == target }) }
        }
        // A null target has already cleared the chat above, so there is nothing to read or follow.
        val t = target ?: return
        val previews = accountOf(t.accountId).previews
        read(t)
        // Never completes: collecting ends only when a new target arrives or the job is cancelled.
        previews.previews.collect { page -> mutable.update { chat ->
            if (chat != null && chat.target == t) chat.copy(previews = page) else chat
        } }
    }

    /** Whether the server features declare the saved placeholder; false without features. */
    private fun placeholder(): Flow<Boolean> =
        features?.features?.map { it.contains(ServerFeature.SavedPlaceholder) } ?: flowOf(false)

    /** Re-reads the current target's dialog; called when the watched hub topics fire. */
    internal suspend fun reread() {
        // With no chat shown there is no target to reread.
        val t = mutable.value?.target ?: return
        read(t)
    }

    /** Reads the target's dialog from its own account client, for the chat and its preview. */
    private suspend fun read(target: TelegramSavedTarget) {
        // Follow and hub-triggered rereads can overlap. The lock runs their reads one at a time.
        reading.withLock {
            // Only an account peer can be the saved chat; anything else is logged and skipped.
            val peer = TelegramPeer.parse(target.peer) as? TelegramPeer.Account
            if (peer == null) {
                logger.warning("telegram_saved_chat_peer_unknown", mapOf("account" to target.accountId))
                return
            }
            val account = accountOf(target.accountId)
            try {
                val dialog = account.dialogs.dialog(peer)
                // The target may have changed while the dialog was read, so the result is applied
                // only to a chat still showing this target. A slow read never overwrites a newer
                // choice.
                mutable.update { chat ->
                    if (chat != null && chat.target == target) chat.copy(dialog = dialog) else chat
                }
                // The page holds just this dialog, so the visible range covers only index 0.
                account.previews.look(rows = listOf(dialog), shown = 0..0)
            } catch (error: ApiError) {
                logger.warning(
                    "telegram_saved_chat_failed",
                    mapOf("account" to target.accountId, "reason" to error.logReason),
                )
            }
        }
    }
}
