package life.lifeos.core.telegram

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.TelegramMessagePage
import life.lifeos.core.contracts.TelegramOutgoing
import life.lifeos.core.contracts.TelegramOutgoingState
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.SnapshotFallout

/**
 * One chat's message thread, kept fresh by a [HubWatch] on [Telegram.topics].
 *
 * [target] names the peer and, for a forum chat, the topic inside it: the reads and
 * the snapshot store address that thread, while [peer] stays `target.peer`.
 *
 * [disk] (null = no snapshots): [start] paints the chat's last saved state before the
 * first network read, and a fresh first page that joins the window saves itself back.
 */
class TelegramMessageFeed(
    private val dialogs: TelegramDialogsApi,
    val target: TelegramFeedTarget,
    hints: HubWatchParts,
    private val disk: TelegramStore? = null,
    /**
     * Given the peer's key whenever a fresh read shows a protected message. Does
     * nothing by default.
     */
    private val protects: (String) -> Unit = {},
) {
    /** The chat's peer; for a forum topic this is the chat itself. */
    val peer: TelegramPeer.Account = target.peer
    private val topicId: Long? = target.topicId

    /** Paging for a migrated chat's history (null for every other feed). */
    private fun paging(): TelegramMigratedPaging? =
        if (target.migrated) TelegramMigratedPaging() else null

    private val logger = hints.logger
    private val scope = hints.scope
    private val watch = HubWatch(hints, Telegram.topics)
    private val reading = Mutex()
    private val opening = disk?.opening()
    private val mutable = MutableStateFlow(TelegramMessageFeedState())
    val state: StateFlow<TelegramMessageFeedState> = mutable.asStateFlow()

    /** The id a local clear hid everything at or below -- null while no clear is in effect. */
    @Volatile
    private var clearedThrough: Long? = null

    /**
     * Hides every message shown so far, locally only. The boundary is remembered, so
     * later reads cannot show messages at or below it again; [undoClear] forgets it.
     */
    fun clearLocally() {
        // With nothing shown there is no boundary to remember, so no clear takes effect.
        val through = mutable.value.messages.maxOfOrNull { it.id } ?: return
        clearedThrough = through
        mutable.update { it.afterClear() }
    }

    /** Takes back a local clear and reads again. */
    suspend fun undoClear() {
        clearedThrough = null
        reread()
    }

    private fun TelegramMessageFeedState.afterClear(): TelegramMessageFeedState {
        val through = clearedThrough ?: return this
        // Example: shown ids 5..10, cleared through 10, leave nothing kept and hasOlder false.
        val kept = messages.filter { it.id > through }
        // Older pages stay reachable only while something above the marker is shown.
        val stillOlder = hasOlder && messages.any { it.id > through }
        return copy(messages = kept, hasOlder = stillOlder)
    }

    suspend fun start() {
        opening?.open()
        val topic = "telegram-messages-${target.key}"
        // Attaching before restore() lets a hub signal queue a reread that waits on reading's
        // lock.
        watch.attach(topic, this) { it.reread() }
        // Paint what disk remembers before the first network read.
        restore()
        reread()
    }

    /**
     * Paints the saved snapshot into a feed that has no dialog yet, keeping the
     * outgoing rows it already holds.
     */
    private suspend fun restore() {
        reading.withLock {
            if (mutable.value.dialog != null) return
            // Checked again inside update, since accepted() writes the state without taking
            // reading's lock.
            disk?.chat(target)?.value?.let { stored ->
                mutable.update { now ->
                    if (now.dialog == null) stored.copy(outgoing = now.outgoing) else now
                }
            }
        }
    }

    fun stop() {
        watch.detach()
    }

    /**
     * Loads the page below the confirmed window, or, once that has nothing older,
     * the older history of a migrated chat.
     */
    suspend fun older(): Unit = reading.withLock {
        val current = mutable.value
        val own = if (current.hasOlder) current.confirmedLow else null
        val oldBefore = if (own == null && current.migratedOlder) {
            current.migrated.firstOrNull()?.id
        } else {
            null
        }
        // Returning here leaves loadingOlder untouched, since no read was started.
        if (own == null && oldBefore == null) return@withLock
        mutable.update { it.copy(loadingOlder = true, olderFailure = null) }
        try {
            if (own != null) {
                val page = dialogs.messages(peer, own, topicId, paging())
                mutable.update { it.ownOlder(own, page) }
            } else {
                val page = dialogs.messages(
                    peer,
                    topicId = topicId,
                    migrated = TelegramMigratedPaging(oldBefore),
                )
                mutable.update {
                    // Only rows carrying migratedFrom belong to the migrated history; anything
                    // else on that page is dropped.
                    it.copy(loadingOlder = false).withMigrated(
                        page.messages.filter { m -> m.migratedFrom != null },
                        page.hasOlder,
                    )
                }
            }
        } catch (error: ApiError) {
            // A scrollback failure never drops the newest page -- the failure rides beside it.
            logger.warning(
                "telegram_messages_older_failed",
                mapOf("peer" to target.key, "reason" to error.logReason),
            )
            mutable.update {
                it.copy(loadingOlder = false, olderFailure = TelegramReadFailure(error))
            }
        }
    }

    private fun TelegramMessageFeedState.ownOlder(
        before: Long,
        served: TelegramMessagePage,
    ): TelegramMessageFeedState {
        // The loading flag clears whether or not the page joins the window.
        val (page, old) = TelegramMigrated.split(served)
        val part = TelegramFeedJoin.older(this.part, before, page)
        if (part == null) {
            // The window and confirmedLow stay as they were, but the migrated rows from the page
            // are still applied.
            return copy(loadingOlder = false).withMigrated(old, served.hasOlder)
        }
        // With nothing below [before] on the page, the low edge stays at [before].
        val low = page.messages.filter { it.id < before }.minOfOrNull { it.id } ?: before
        return copy(
            messages = part.messages,
            hasOlder = part.hasOlder,
            loadingOlder = false,
            confirmedLow = low,
        ).afterClear().withMigrated(old, served.hasOlder)
    }

    suspend fun retry() = reread()

    /**
     * Shows an accepted send right away, replacing any row with the same request id,
     * then reads the chat again.
     */
    fun accepted(outgoing: TelegramOutgoing) {
        mutable.update {
            it.copy(
                outgoing = it.outgoing
                    .filterNot { row -> row.clientRequestId == outgoing.clientRequestId } + outgoing,
            )
        }
        // accepted() is not suspending, so the reread runs in the feed's scope and is not awaited.
        scope.launch { reread() }
    }

    /** Reads the newest page under [reading]'s lock; older pages go through [older]. */
    suspend fun reread(): Unit = reading.withLock {
        // The outgoing rows as this read found them, by request id.
        val baseOutgoing = mutable.value.outgoing.associateBy { it.clientRequestId }
        // The epoch is taken before the read, so the snapshot saved afterwards is tied to the
        // opening that was current when the read began.
        val epoch = disk?.since(opening)
        try {
            val served = dialogs.messages(peer, topicId = topicId, migrated = paging())
            val (page, leaked) = TelegramMigrated.split(served)
            // The base is taken after the network call, so rows joined by a concurrent older() are
            // part of it.
            val base = base(mutable.value, epoch?.accountId)
            val part = TelegramFeedJoin.first(base.part, page)
            val next = fresh(base, page, part, epoch?.accountId).withMigrated(leaked, served.hasOlder)
            mutable.update {
                // The update lambda sees the state as it is now, so rows that accepted() added
                // during the network read survive. baseOutgoing, taken before the read, only marks
                // rows that stayed unchanged throughout.
                next.withLocal(it, baseOutgoing).afterClear()
            }
            // This checks next before afterClear, so a protected message hidden by a local clear
            // still reports the peer.
            if (next.messages.any { it.protected }) {
                protects(peer.key)
            }
            // Only a page that joined the window is saved.
            if (part != null) disk?.keepChat(target, next, epoch)
        } catch (error: ApiError) {
            logger.warning(
                "telegram_messages_failed",
                mapOf("peer" to target.key, "reason" to error.logReason),
            )
            // A chat the server no longer has drops its snapshot too.
            if (SnapshotFallout.of(error) == SnapshotFallout.Gone) {
                disk?.dropChat(target)
            }
            // A failed read keeps every last good row; only the failure slot changes.
            mutable.update { it.copy(failure = TelegramReadFailure(error)) }
        }
    }

    /** Starts over when the shown rows belong to a different account than this read. */
    private fun base(shown: TelegramMessageFeedState, accountId: String?): TelegramMessageFeedState =
        if (shown.owner != null && accountId != null && shown.owner != accountId) {
            TelegramMessageFeedState()
        } else {
            shown
        }

    private fun fresh(
        base: TelegramMessageFeedState,
        page: TelegramMessagePage,
        joined: TelegramFeedPart?,
        accountId: String?,
    ): TelegramMessageFeedState {
        val served = base.copy(
            dialog = page.dialog,
            outgoing = page.outgoing,
            sponsored = page.sponsored,
            syncing = page.loading,
            failure = null,
            // A page without a topic keeps the one already shown.
            topic = page.topic ?: base.topic,
        )
        if (joined == null) return served
        return served.copy(
            messages = joined.messages,
            hasOlder = joined.hasOlder,
            confirmedLow = page.messages.minOfOrNull { it.id },
            owner = accountId ?: base.owner,
        )
    }

    /**
     * Adds back the previous outgoing rows the server has not served yet, unless
     * they are sent or unchanged since the read began, and keeps the scrollback
     * failure of [previous].
     */
    private fun TelegramMessageFeedState.withLocal(
        previous: TelegramMessageFeedState,
        started: Map<String, TelegramOutgoing>,
    ): TelegramMessageFeedState {
        val served = outgoing.mapTo(HashSet()) { it.clientRequestId }
        val local = previous.outgoing.filter {
            it.clientRequestId !in served &&
                it.state != TelegramOutgoingState.Sent &&
                // A row still identical to the one this read started with is left to the server.
                started[it.clientRequestId] !== it
        }
        // olderFailure comes from previous, the latest state, because base was read before the
        // network call and could miss a scrollback failure set meanwhile.
        return copy(outgoing = outgoing + local, olderFailure = previous.olderFailure)
    }
}
