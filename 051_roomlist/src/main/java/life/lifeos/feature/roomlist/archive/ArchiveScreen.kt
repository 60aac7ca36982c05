/*
 * Shows the archived rooms: ArchiveScreen obtains a route-scoped ArchiveList, starts it and hands
 * it to ArchivePage, which renders whatever the list's state flow emits. The page drops rooms
 * hidden on this device, and archiveRows then shows exactly one of a skeleton, an error, an empty
 * state or the room rows. While another page exists, the room rows end in a paging row that calls
 * loadMore. ArchiveAsks is shared with the rows through ArchiveRowHost and holds the room awaiting
 * deletion or exit. ArchiveDialogs reads it and calls the list's deleteChat or exit.
 */
package life.lifeos.feature.roomlist.archive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.RoomHistoryAction
import life.lifeos.core.featurekit.RoomHistoryDialog
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.ArchiveRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.ChatDeletion
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.roomlist.AppRoomListContext
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.list.RoomExitConfirm

/** Archived rooms screen: a searchable list of the archived rooms, with retry on failure,
 * paging while another page exists, and the delete and exit confirmations. */
@Composable
fun ArchiveScreen() {
    val services = LocalAppServices.current
    // The factory builds the ArchiveList with its own context and a scope named room-archive, and
    // ArchiveList::close is handed over as the close action.
    val list = rememberRouteModel(ArchiveRoute, role = "room-archive", close = ArchiveList::close) {
        ArchiveList(AppRoomListContext(services), services.featureScope("room-archive"))
    }
    // Keyed on the model instance, so start runs once per ArchiveList rather than on every
    // recomposition.
    LaunchedEffect(list) {
        list.start()
    }
    ArchivePage(
        archive = list,
        context = AppRoomListContext(services),
    )
}

/**
 * Everything shown comes from archive.state and the context's hidden rooms, and user actions go
 * back through archive or asks.
 */
@Composable
fun ArchivePage(
    archive: ArchiveList,
    context: RoomListContext,
) {
    val state by archive.state.collectAsStateWithLifecycle()
    // Rooms hidden on this device are filtered out of the archive as well.
    val hidden by remember(context) { context.deferred.hidden("rooms") }
        .collectAsStateWithLifecycle(initialValue = emptySet())

    // A plain remember, so a pending delete or exit ask is not kept when the composition is
    // recreated.
    val asks = remember { ArchiveAsks() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenHeader(title = text(StringKeys.messengerArchiveTitle))

        // The field is controlled by state.query, so typed text appears only once archive.search
        // puts it back into the list's state.
        SearchField(
            placeholder = text(StringKeys.messengerArchiveSearch),
            text = state.query,
            onTextChange = archive::search,
            testId = "room-archive-search",
            modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
        )

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .testTag("room-archive-list"),
        ) {
            // Filtering happens on each composition: with 5 shown rooms of which 2 are hidden, 3
            // rows appear, and the empty state appears only when all are hidden.
            val rows = state.shown.filterNot { it.id in hidden }
            archiveRows(state, rows, ArchiveRowHost(archive, context, asks))
        }
    }

    // Rendered outside the list so a dialog opened from a row that has since scrolled off
    // stays visible.
    ArchiveDialogs(archive = archive, asks = asks)
}

/**
 * Receives the filtered rooms, while state still supplies the loading, error and paging flags.
 */
private fun LazyListScope.archiveRows(
    state: ArchiveList.State,
    rooms: List<RoomEntry>,
    host: ArchiveRowHost,
) {
    // Order matters: loading wins, and an error takes over only when no filtered row is left, so
    // rows already listed stay visible after a failed page load.
    when {
        state.loading -> item(key = "archive-skeleton") { RowSkeletons(text(StringKeys.messengerRowSkeletonLoading)) }

        state.error != null && rooms.isEmpty() -> item(key = "archive-error") {
            val failure = state.error
            // Only an ApiError flagged as a connection failure gets the offline notice, and any
            // other failure gets the generic retry state.
            val isOffline = failure is ApiError && failure.isConnectionFailure
            if (isOffline) {
                OfflineNotice(
                    "room-archive-offline",
                    host.archive::retry,
                )
            } else {
                EmptyState(
                    icon = IconName.ALERT,
                    title = text(StringKeys.messengerRoomRegisterListFailedTitle),
                    testId = "room-archive-refresh",
                    message = text(StringKeys.nativeRoomListErrorHint),
                    actionTitle = text(StringKeys.messengerRoomRegisterRetry),
                    onAction = host.archive::retry,
                    actionIcon = IconName.REFRESH,
                )
            }
        }

        // Reached only when not loading, no error is set and no room is left after filtering.
        rooms.isEmpty() -> item(key = "archive-empty") {
            EmptyState(
                icon = IconName.INBOX,
                testId = "room-archive-empty",
                title = text(StringKeys.messengerArchiveEmptyTitle),
                message = text(StringKeys.messengerArchiveEmptyBody),
            )
        }

        else -> {
            // Keys use the room id so rows keep their identity as pages append or rooms are
            // hidden, and LazyColumn rejects duplicate keys, so ids must be unique.
            items(
                count = rooms.size,
                key = { index -> "archive-${rooms[index].id}" },
                contentType = { null },
            ) { index ->
                ArchiveRow(room = rooms[index], host = host)
            }
            // A trailing paging row while the server reports another page and nothing failed.
            if (state.nextBefore != null && state.error == null) {
                item(key = "archive-paging") {
                    // Passes the unfiltered room count, so hiding a room does not start another
                    // load, but a page that adds rooms does.
                    ArchivePaging(host.archive, state.rooms.size)
                }
            }
        }
    }
}

/** Loads the next page each time the loaded room count changes while this row is shown. */
@Composable
private fun ArchivePaging(
    archive: ArchiveList,
    loaded: Int,
) {
    // With 20 rooms loaded, loadMore runs, and if 20 more arrive the key becomes 40 and it runs
    // again. A page that adds nothing leaves the key unchanged, so no further load starts here.
    LaunchedEffect(loaded) {
        archive.loadMore()
    }
    RowSkeletons(
        text(StringKeys.messengerRoomRegisterLoadingMore),
        Modifier.testTag("room-archive-paging"),
    )
}

/**
 * Both dialogs are composed together if both asks are set.
 */
@Composable
private fun ArchiveDialogs(
    archive: ArchiveList,
    asks: ArchiveAsks,
) {
    // When ChatDeletion.of gives no target for the room, the ask is cleared at once and no dialog
    // is shown.
    asks.deleting?.let { room ->
        val dismiss = { asks.deleting = null }
        val target = ChatDeletion.of(room)
        if (target == null) {
            dismiss()
        } else {
            // Confirming clears the ask before calling deleteChat, so the dialog closes whatever
            // the deletion's outcome, and forEveryone comes from the dialog's choice.
            RoomHistoryDialog(
                action = RoomHistoryAction.deleting(target),
                onConfirm = { forEveryone ->
                    dismiss()
                    archive.deleteChat(room, forEveryone)
                },
                onDismiss = dismiss,
            )
        }
    }
    // Shown while asks.exiting holds a room: dismissing clears it and confirming hands the room to
    // archive.exit.
    asks.exiting?.let { room ->
        RoomExitConfirm(
            room = room,
            onConfirm = { archive.exit(room) },
            onDismiss = { asks.exiting = null },
        )
    }
}
