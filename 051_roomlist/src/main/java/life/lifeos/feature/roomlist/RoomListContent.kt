/*
 * Renders the room list and its search results as Compose lazy columns. RegisterContent keys a
 * RegisterPage on the selected folder. RegisterPreview renders the same page in preview mode,
 * which skips presence following, alerts, paging and scroll-to-top. A page gathers its folder's
 * page state, online presence and unsent rooms into a RowSource, then emits an optional archive
 * row, a connection strip, notices and rooms. SearchContent joins the three search result states
 * with room creation state into a SearchView. Both lists hide the keyboard when the user scrolls.
 */
package life.lifeos.feature.roomlist

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.PresenceState
import life.lifeos.core.contracts.RoomArchiveSummary
import life.lifeos.core.designsystem.HoldsTop
import life.lifeos.core.designsystem.LoadsAhead
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.SwipeRowGroupHost
import life.lifeos.core.featurekit.DeferredRows
import life.lifeos.core.featurekit.LocalListPaneMode
import life.lifeos.core.featurekit.hidesArchiveAbove
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.realtime.RealtimeNotice
import life.lifeos.core.sync.RoomArchiveTally
import life.lifeos.feature.roomlist.list.RegisterAlerts
import life.lifeos.feature.roomlist.list.RegisterArchiveRow
import life.lifeos.feature.roomlist.list.RegisterHost
import life.lifeos.feature.roomlist.list.RowSource
import life.lifeos.feature.roomlist.list.connectionStrip
import life.lifeos.feature.roomlist.list.registerNotices
import life.lifeos.feature.roomlist.list.roomRegister
import life.lifeos.feature.roomlist.search.SearchView
import life.lifeos.feature.roomlist.search.searchResults

/**
 * Bottom padding of two maximum row heights. RegisterPage adds it when the page is not regular and
 * has rooms, and SearchContent adds it outside panel mode.
 */
private val COMPOSE_BUTTONS_ROOM = Metrics.rowMaxHeight * 2

@Composable
fun RegisterContent(
    host: RegisterHost,
    notice: RealtimeNotice?,
    regular: Boolean,
) {
    val folders by host.model.folders.state.collectAsStateWithLifecycle()
    SwipeRowGroupHost(Modifier.fillMaxSize()) {
        // Keying on the selection discards remembered state such as list scroll position whenever
        // the folder changes.
        key(folders.selection) {
            RegisterPage(host, RegisterPageSpec(folders.selection, regular), notice)
        }
    }
}

@Composable
fun RegisterPreview(
    host: RegisterHost,
    folderId: String,
    notice: RealtimeNotice?,
) = RegisterPage(
    host,
    RegisterPageSpec(folderId, regular = false, preview = true),
    notice,
)

@Composable
private fun RegisterPage(
    host: RegisterHost,
    spec: RegisterPageSpec,
    notice: RealtimeNotice?,
) {
    val model = host.model
    // Remembered per model and folder, so the page flow is looked up once per folder rather than
    // on every recomposition.
    val state by remember(model, spec.folderId) { model.pages.page(spec.folderId) }
        .collectAsStateWithLifecycle()
    val people by model.context.presence.people.collectAsStateWithLifecycle()
    val partners = state.partnerIds
    // Restarts only when the partner id set changes, so presence is re-followed just for new
    // partners.
    LaunchedEffect(partners) {
        if (!spec.preview) model.presence.follow(state.partnerIds)
    }
    val nav = model.context.navigator
    // Only regular pages read the navigator's primary route. Otherwise committed is null, so no
    // room is marked open and savedOpen is checked against null.
    val committed = if (spec.regular) nav?.primaryRoute else null
    val openRoom = (committed as? ConversationRoute)?.roomId
    val saved = state.view.saved
    val savedOpen = saved != null && model.savedOpen(saved, committed)

    // Only the keys of people whose presence is Online reach the row source. Unsent rooms start as
    // an empty set until the flow emits.
    val source = RowSource(
        people
            .filterValues { it.state == PresenceState.Online }
            .keys,
        openRoom,
        state.chosen,
        state.mutedRoomIds,
        savedOpen,
        state.mainIds,
        remember(model) { model.context.unsentRooms }
            .collectAsStateWithLifecycle(emptySet()).value,
    )
    // Worked cases: regular gives 0.dp; non-regular with no rooms gives 0.dp; non-regular with
    // rooms gives COMPOSE_BUTTONS_ROOM.
    val bottomRoom = if (spec.regular || state.view.rooms.isEmpty()) 0.dp
    else COMPOSE_BUTTONS_ROOM

    if (!spec.preview) {
        // The scope is per folder, for example "room-list-all", so each folder's alerts are kept
        // apart.
        RegisterAlerts(
            alerts = model.context.alerts,
            view = state.notices,
            blockingError = state.view.blockingError,
            scope = "room-list-${spec.folderId}",
            retry = { model.refresh() },
        )
    }
    val list = rememberLazyListState()
    val paging = state.view.paging
    // Loading ahead is on only outside preview, while more pages exist and the last load has not
    // failed. The load runs on host.scope rather than inside composition.
    list.LoadsAhead(paging, !spec.preview && paging.more && !paging.failed) {
        host.scope.launch { model.loadMore() }
    }
    // Both request flows are collected together. Any show request from either one jumps the list
    // to its first item.
    LaunchedEffect(list, model) {
        if (spec.preview) return@LaunchedEffect
        merge(model.invitations.showRequests, model.faceConsents.showRequests)
            .collect { list.scrollToItem(0) }
    }

    val isAll = state.chosen == null
    val archive = rememberArchiveRow(host, spec.folderId, isAll)
    // An unpinned archive row stays scrolled out of view above a non-empty list.
    val hidesArchive = !spec.preview && archive != null && !archive.pinned &&
        state.view.rooms.isNotEmpty()
    // Passes 1 as top when the archive row is hidden above the list, otherwise 0.
    list.HoldsTop(state, notice, top = if (hidesArchive) 1 else 0)
    LazyColumn(
        Modifier.fillMaxSize()
            .hidesArchiveAbove(list, hidesArchive)
            .dismissesKeyboard(),
        state = list,
        contentPadding = PaddingValues(bottom = bottomRoom),
    ) {
        if (archive != null) {
            // A fixed key keeps the archive row's identity stable as room rows change below it.
            item(key = "register-archive") {
                RegisterArchiveRow(archive.summary, archive.pinned, host)
            }
        }
        connectionStrip(notice, host)
        registerNotices(state.notices, host)
        roomRegister(state.view, state.notices, source, host)
    }
}

@Composable
private fun rememberArchiveRow(
    host: RegisterHost,
    folderId: String,
    allowed: Boolean,
): ShownArchive? {
    val context = host.model.context
    val summaries = remember(context) { archiveSummary(context) }
    // Seeded with the catalog's current archive value, so the first frame does not wait for the
    // combined flow.
    val summary by summaries.collectAsStateWithLifecycle(context.catalog.archive.value)
    val section by context.archivePins.pinned.collectAsStateWithLifecycle()
    val loaded = summary
    // The row exists only on the "all" folder with no chosen filter. For example, folder "all"
    // with a chosen filter returns null.
    if (loaded == null || !allowed || folderId != "all") return null
    // Pinned when the pin set contains "lifeos".
    return ShownArchive(loaded, section.contains("lifeos"))
}

/**
 * Recomputed whenever the archive summary, the deferred archive marks or the room catalog emits.
 * Rooms whose ids are marked as deferred archive are tallied into the summary using the current
 * time.
 */
private fun archiveSummary(context: RoomListContext): Flow<RoomArchiveSummary?> =
    combine(
        context.catalog.archive,
        context.deferred.marked("rooms", DeferredRows.Kind.Archive),
        context.catalog.rooms,
    ) { summary, leaving, rooms ->
        RoomArchiveTally.adding(summary, rooms.filter { it.id in leaving }, context.now())
    }

@Composable
fun SearchContent(
    host: RegisterHost,
    term: String,
    notice: RealtimeNotice?,
) {
    val search = host.model.search
    val contacts by search.contacts.state.collectAsStateWithLifecycle()
    val rooms by search.rooms.state.collectAsStateWithLifecycle()
    val messages by search.messages.state.collectAsStateWithLifecycle()
    val creation by host.model.creation.state.collectAsStateWithLifecycle()
    val view = SearchView(
        term,
        contacts,
        rooms,
        messages,
        creation.busy,
        creation.error,
    )
    // Panel mode needs no bottom inset.
    val bottomInset = if (LocalListPaneMode.current.isPanel) 0.dp else COMPOSE_BUTTONS_ROOM
    LazyColumn(
        Modifier.fillMaxSize()
            .dismissesKeyboard(),
        contentPadding = PaddingValues(bottom = bottomInset),
    ) {
        connectionStrip(notice, host)
        searchResults(view, host)
    }
}

// Hides the soft keyboard as soon as the user scrolls the list vertically.
@Composable
private fun Modifier.dismissesKeyboard(): Modifier {
    val keyboard = LocalSoftwareKeyboardController.current
    val scroll = remember(keyboard) {
        object : NestedScrollConnection {
            override fun onPreScroll(
                available: Offset,
                source: NestedScrollSource,
            ): Offset {
                // Reacts only to user-driven vertical scroll; programmatic scrolls such as
                // scrollToItem leave the keyboard alone.
                if (source == NestedScrollSource.UserInput && available.y != 0f) {
                    keyboard?.hide()
                }
                // Consumes nothing, so the list still scrolls normally.
                return Offset.Zero
            }
        }
    }
    return nestedScroll(scroll)
}
