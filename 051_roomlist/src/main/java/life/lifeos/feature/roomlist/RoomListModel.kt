package life.lifeos.feature.roomlist

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.featurekit.DeferredRows
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.navigation.TelegramAddAccountRoute
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.realtime.PresenceFollow
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.LocalPinMigration
import life.lifeos.core.sync.MuteClock
import life.lifeos.core.sync.MuteTimeSource
import life.lifeos.core.sync.RoomCatalogState
import life.lifeos.core.sync.RoomFilters
import life.lifeos.core.sync.RoomListSelection
import life.lifeos.core.sync.readThroughMessageId
import life.lifeos.core.telegram.TelegramSavedChat
import life.lifeos.feature.roomlist.create.RoomCreation
import life.lifeos.feature.roomlist.folders.FolderCatalog
import life.lifeos.feature.roomlist.list.FaceConsentInbox
import life.lifeos.feature.roomlist.list.FilteredRooms
import life.lifeos.feature.roomlist.list.InvitationInbox
import life.lifeos.feature.roomlist.list.RegisterPages
import life.lifeos.feature.roomlist.list.RoomActions
import life.lifeos.feature.roomlist.list.RoomPaging
import life.lifeos.feature.roomlist.list.RoomPreferenceActions
import life.lifeos.feature.roomlist.list.RoomSelection
import life.lifeos.feature.roomlist.list.SavedRowMemory
import life.lifeos.feature.roomlist.replies.ReplyDigest
import life.lifeos.feature.roomlist.rules.CreationIntent
import life.lifeos.feature.roomlist.search.RoomSearch

/**
 * Owns one Home surface: its loaded rooms, their ordering and search, the
 * folders on top of them, the saved-chat row, and the mutations made from it.
 */
public class RoomListModel(
    public val context: RoomListContext,
    public val scope: CoroutineScope,
) {
    private val mutableQuery: MutableStateFlow<String> = MutableStateFlow("")

    private val mutableFilters: MutableStateFlow<RoomFilters> = MutableStateFlow(RoomFilters.standard)

    private val mutableRefreshing: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val pinMigration: LocalPinMigration =
        LocalPinMigration(
            context.accountDefaults,
            context.preferences,
            context.logger.child("pin-migration"),
        )

    private val folderWatch: HubWatch =
        HubWatch(HubWatchParts(context.hub, context.sleeper, context.logger, context.appScope))

    /**
     * Limits the pin migration to one run per model instance.
     */
    private var migrationLaunched: Boolean = false

    /**
     * True only after a first start has completed without cancellation.
     */
    private var started: Boolean = false

    private var paused: Boolean = false

    /** The inbox query the field shows. */
    public val query: StateFlow<String> = mutableQuery.asStateFlow()

    /** The status facets narrowing the inbox. */
    public val filters: StateFlow<RoomFilters> = mutableFilters.asStateFlow()

    /** True from the start of a pull until the refresh settles. */
    public val refreshing: StateFlow<Boolean> = mutableRefreshing.asStateFlow()

    /** The folder catalog and the current folder selection. */
    public val folders: FolderCatalog = FolderCatalog(context)

    /** Unread/awaiting-reply slices loaded by their own paginator. */
    public val unread: FilteredRooms = FilteredRooms(context, scope)

    /** The invitation inbox. */
    public val invitations: InvitationInbox = InvitationInbox(context)

    /** The face-consent inbox. */
    public val faceConsents: FaceConsentInbox = FaceConsentInbox(context)

    /** The reply digest. */
    public val replies: ReplyDigest = ReplyDigest(context)

    /** The row mutations; forgotten rooms also leave the filtered slice. */
    public val actions: RoomActions = RoomActions(context) { id -> unread.forget(id) }

    /** Manual selection state for batch row actions. */
    public val selection: RoomSelection = RoomSelection()

    /** Room search driven by the query. */
    public val search: RoomSearch = RoomSearch(context, scope)

    /** Room creation and its error state. */
    public val creation: RoomCreation = RoomCreation(context)

    /** Per-room preference mutations. */
    public val preferences: RoomPreferenceActions = RoomPreferenceActions(context, unread)

    public val mutes: MuteClock =
        MuteClock(
            scope,
            context.catalog.rooms.combine(unread.state) { rooms, page -> rooms + page.rooms },
            MuteTimeSource(context.now, context.sleeper),
        )

    public val presence: PresenceFollow = PresenceFollow(context.presence)

    /**
     * Receives the model while construction is still running. Members declared below this line,
     * such as `savedRow`, are not yet initialised at that point.
     */
    public val pages: RegisterPages = RegisterPages(this)

    public val savedRow: SavedRowMemory = SavedRowMemory(context)

    init {
        // Primed during construction, before the collector below is launched.
        context.telegramSaved.prime()
        scope.launch {
            // This collector lives in `scope` and stops when `close()` cancels it.
            context.telegramSaved.state.collect { state -> savedRow.keep(state) }
        }
    }

    /** Updates the inbox query and clears stale messages and results. */
    public fun updateQuery(value: String) {
        mutableQuery.value = value
        // Every keystroke clears any previous creation error.
        creation.clearError()
        search.update(value)
    }

    /** Replaces the active status filters. */
    public fun updateFilters(next: RoomFilters) {
        mutableFilters.value = next
        // Both flags false turns the filtered paginator off. Each flag otherwise selects its own
        // slice.
        unread.activate(
            needed = next.unreadOnly || next.awaitingReplyOnly,
            replies = next.awaitingReplyOnly,
            unread = next.unreadOnly,
        )
    }

    // -- Derived view data ------------------------------------------------------

    // The master inbox. While an unread or awaiting-reply filter is active the
    // filtered rooms are merged into the catalog's rooms; hidden rows drop out
    // and rows being cleared are shown cleared.
    public fun source(
        catalog: RoomCatalogState = context.catalog.state.value,
    ): List<RoomEntry> {
        val base = catalog.rooms
        val filtered =
            if (mutableFilters.value.unreadOnly || mutableFilters.value.awaitingReplyOnly) {
                unread.merged(base)
            } else {
                base
            }
        val deleting = context.deferred.hiddenNow("rooms")
        val clearing = context.deferred.markedNow("rooms", DeferredRows.Kind.Clear)
        // Hidden rows are removed before the clear marks are applied, so a row that is both hidden
        // and cleared never shows. The empty checks skip copying the list.
        val visible = if (deleting.isEmpty()) filtered else filtered.filterNot { deleting.contains(it.id) }
        return if (clearing.isEmpty()) {
            visible
        } else {
            visible.map { room -> if (clearing.contains(room.id)) room.cleared() else room }
        }
    }

    /** The rooms shown for the given (or current) folder, after filtering. */
    public fun visible(
        folderId: String = folders.state.value.selection,
        catalog: RoomCatalogState = context.catalog.state.value,
    ): List<RoomEntry> {
        // `Locale.forLanguageTag` returns an undetermined locale rather than throwing for an
        // ill-formed tag.
        val locale = Locale.forLanguageTag(context.localizer.locale.rawValue)
        val folder = folders.state.value.folder(folderId)
        val selection =
            RoomListSelection(
                folder = folder,
                filters = mutableFilters.value,
                locale = locale,
                integrations = context.agentIntegrations,
            )
        return selection.apply(source(catalog))
    }

    /** Marks a room read, through its read anchor when it has one. */
    public suspend fun markRead(room: RoomEntry): Boolean =
        when {
            // Rooms with a read anchor are marked read through it. All others go through the
            // preference path with unread set to false.
            room.readThroughMessageId != null -> actions.markRead(room)
            // Without a read anchor, clear the unread flag through the room preferences.
            else -> preferences.markUnread(room, false)
        }

    /** Whether the catalog's rooms under the current filters include agent rooms. */
    public fun listsAgents(): Boolean =
        RoomListSelection.listsAgents(context.catalog.rooms.value, mutableFilters.value)

    /** The pagination state of the current slice. */
    public fun paging(
        catalog: RoomCatalogState = context.catalog.state.value,
    ): RoomPaging =
        if (mutableFilters.value.unreadOnly || mutableFilters.value.awaitingReplyOnly) {
            val filtered = unread.state.value
            RoomPaging(
                loaded = filtered.rooms.size,
                more = filtered.nextBefore != null,
                failed = filtered.error != null,
            )
        } else {
            RoomPaging(loaded = catalog.rooms.size, more = catalog.hasMore, failed = catalog.lastSyncError != null)
        }

    // -- Lifecycle --------------------------------------------------------------

    /** Starts the catalog, folders, secondary inboxes and saved chats; later calls resume after a pause. */
    public suspend fun start() {
        if (started) {
            resume()
            return
        }
        paused = false
        launchPinMigration()
        // Reload unsettled folders whenever the hub reports a change to them.
        folderWatch.attach("room-folders", folders) { current -> current.loadIfUnsettled() }
        // Suspends until all six jobs finish. If one fails, its siblings are cancelled and the
        // failure propagates out of `start()`, which leaves `started` false.
        coroutineScope {
            launch { context.catalog.start() }
            launch { folders.load() }
            launch { invitations.start() }
            launch { faceConsents.start() }
            launch { replies.start() }
            launch { context.telegramSaved.start() }
        }
        // Set only if this coroutine is still active once every startup job has finished. A start
        // cancelled partway leaves `started` false, so the next call runs the full startup again
        // rather than `resume()`.
        started = currentCoroutineContext().isActive
    }

    // Runs the local pin migration once per model; an over-limit refusal is shown as an error.
    private fun launchPinMigration() {
        if (migrationLaunched) return
        // Set before launching, so repeat calls never start a second migration. A migration that
        // fails is not retried by this model.
        migrationLaunched = true
        scope.launch {
            val outcome = pinMigration.run()
            if (outcome is LocalPinMigration.Result.OverLimit) {
                context.showError(outcome.refusal)
            }
        }
    }

    private suspend fun resume() {
        // Resume only follows a `pause()`. A second `start()` while already running does nothing.
        if (!paused) return
        paused = false
        mutes.refresh()
        unread.resume()
        invitations.start()
        faceConsents.start()
        replies.start()
        // Launched rather than awaited, so `resume()` returns without waiting for the saved-chat
        // start.
        scope.launch { context.telegramSaved.start() }
    }

    /** Cancels subordinate work when navigation leaves Home. */
    public fun pause() {
        paused = true
        unread.close()
        invitations.close()
        faceConsents.close()
        replies.close()
        context.telegramSaved.stop()
        // Launched in `appScope` rather than `scope`, so this stop survives `close()` cancelling
        // `scope` right after `pause()`. UNDISPATCHED runs `presence.stop()` on the caller's
        // thread up to its first suspension.
        context.appScope.launch(start = CoroutineStart.UNDISPATCHED) { presence.stop() }
    }

    /** Pull-to-refresh: reload the filtered slice, then refresh the catalog, folders and inboxes in parallel. */
    public suspend fun refresh() {
        mutableRefreshing.value = true
        try {
            // The filtered slice finishes reloading before the parallel block begins.
            unread.reload()
            coroutineScope {
                launch { context.catalog.refresh() }
                launch { folders.load() }
                launch { invitations.refresh() }
                launch { faceConsents.refresh() }
                launch { replies.refresh() }
            }
        } finally {
            mutableRefreshing.value = false
        }
    }

    /** Appends the next page, switching between paginators by the active filter. */
    public suspend fun loadMore() {
        if (mutableFilters.value.unreadOnly || mutableFilters.value.awaitingReplyOnly) {
            unread.loadMore()
        } else {
            context.catalog.loadMore()
        }
    }

    // -- Navigation -------------------------------------------------------------

    /** Opens a room, preserving the unread mention when there is one. */
    public fun open(room: RoomEntry) {
        // With no navigator, nothing opens. A null mention id opens the room without a focused
        // message.
        context.navigator?.open(
            route =
                ConversationRoute(roomId = room.id, focusMessageId = room.unreadMentionMessageId),
            presentation = RoutePresentation.Primary,
        )
    }

    /** Opens a room by id (the success of a creation flow). */
    public fun open(roomId: String) {
        context.navigator?.open(
            route = ConversationRoute(roomId = roomId),
            presentation = RoutePresentation.Primary,
        )
    }

    /** Opens a saved Telegram chat as a personal message destination. */
    public fun open(saved: TelegramSavedChat) {
        context.navigator?.open(
            route = savedRoute(saved),
            presentation = RoutePresentation.Primary,
        )
    }

    /** Opens the Telegram connection flow from the Home-side entry point. */
    public fun connectTelegram() {
        context.navigator?.open(
            route = TelegramAddAccountRoute,
            presentation = RoutePresentation.Sheet,
        )
    }

    /** Whether `route` is this chat's active pane destination. */
    public fun savedOpen(saved: TelegramSavedChat, route: Route?): Boolean =
        (route as? TelegramChatRoute)?.let { open ->
            open.peer == saved.target.peer && open.accountId == saved.target.accountId
        } ?: false

    private fun savedRoute(saved: TelegramSavedChat): TelegramChatRoute =
        TelegramChatRoute(peer = saved.target.peer, accountId = saved.target.accountId)

    /** Quick chat: creates a Lifeos room through the creation path and opens it. */
    public suspend fun quickChat() {
        openCreated(CreationIntent.Lifeos)
    }

    /** Releases list-owned background work during composition disposal. */
    public fun close() {
        // `pause()` must run before `scope.cancel()` so the presence stop is launched in
        // `appScope` and the subordinate inboxes are closed before their shared scope dies.
        pause()
        folderWatch.detach()
        scope.cancel()
    }

    /** Creates from intent and opens the completed room. */
    public suspend fun openCreated(intent: CreationIntent) {
        // On success the created room opens and the error state is ignored. A null result with no
        // recorded error shows nothing.
        creation.create(intent)?.let { snapshot ->
            open(snapshot.room.id)
            return
        }
        creation.state.value.error?.let { error -> context.showError(error) }
    }
}
