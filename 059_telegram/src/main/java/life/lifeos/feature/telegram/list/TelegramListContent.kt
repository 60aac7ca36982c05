package life.lifeos.feature.telegram.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramArchiveSummary
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.FolderRowContent
import life.lifeos.core.designsystem.HoldsTop
import life.lifeos.core.designsystem.LoadsAhead
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rowMotion
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ArchiveShortcut
import life.lifeos.core.featurekit.LocalListPaneMode
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.hidesArchiveAbove
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.SnapshotNoticeBanner
import life.lifeos.core.featurekit.telegram.offline
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramDialogFeedState
import life.lifeos.core.telegram.TelegramDialogPlace
import life.lifeos.core.telegram.TelegramDialogView
import life.lifeos.core.telegram.telegramText

private const val DIALOG_ROW = "dialog"

/**
 * The chat list body: loading, failure and empty states, or the dialog rows with the archive
 * shortcut and the snapshot notice at their top.
 */
@Composable
fun TelegramListContent(
    list: ShownList,
    selectedPeer: String?,
    actions: ListActions,
) {
    val model = list.model
    val state = list.state
    val scope = rememberCoroutineScope()
    val retry =
        remember(scope, model) {
            {
                scope.launch {
                    model.retry()
                }
                // Unit makes the lambda match () -> Unit instead of returning the launched Job.
                Unit
            }
        }
    /* Chats being archived right now are counted into the shortcut until the archive holds them;
     * the shortcut is hidden while a selection is active. */
    val view = state.view
    // Any view other than Rows has no dialogs, so nothing counts as moving.
    val dialogs = (view as? TelegramDialogView.Rows)?.dialogs ?: emptyList()
    val moving = dialogs.filter { it.peer in actions.archiving }
    val archive =
        shownArchive(state, LocalListPaneMode.current.hasRail, moving)
            ?.takeIf { actions.chosen == null }
    /* An empty list still offers the archive shortcut above the empty state. */
    if (archive != null && state.view == TelegramDialogView.Empty) {
        EmptyWithArchive(state, archive, actions, retry)
        return
    }
    // Keying on the place rebuilds the rows when the place changes, so the scroll state and the
    // remembered feeds start fresh instead of carrying over from the previous place.
    TelegramListStates(state, retry) { rows ->
        key(state.place) {
            Rows(list, rows, archive, selectedPeer, actions)
        }
    }
}

/**
 * The archive summary to show above the list, or null when there is none to show.
 *
 * Only the all-chats place without a rail shows it. Chats in [moving] are added to the archive's
 * counts, their unread part counting only unmuted chats that are unread or marked unread.
 */
fun shownArchive(
    state: TelegramDialogFeedState,
    hasRail: Boolean,
    moving: List<TelegramDialog> = emptyList(),
): TelegramArchiveSummary? {
    // Folders, the archive itself and layouts with a rail never show the shortcut.
    if (state.place != TelegramDialogPlace.All || hasRail) return null
    val archive = state.list?.archive
    /* Without chats being moved, an archive with no chats is not shown. */
    if (moving.isEmpty()) return archive?.takeIf { it.chats > 0L }
    // Muted chats never add to the unread count. For example, an archive of 4 chats with 1 unread,
    // plus one unmuted unread chat and one muted unread chat moving, gives 6 chats and 2 unread.
    val unread = moving.count { !it.muted && (it.unreadCount > 0 || it.markedUnread) }
    // With no archive summary yet, the counts start from zero.
    return TelegramArchiveSummary(
        chats = (archive?.chats ?: 0L) + moving.size,
        unreadChats = (archive?.unreadChats ?: 0L) + unread,
    )
}

/**
 * The empty list with the archive shortcut: the notice and the shortcut at the top, the empty
 * state centred below them.
 */
@Composable
private fun EmptyWithArchive(
    state: TelegramDialogFeedState,
    archive: TelegramArchiveSummary,
    actions: ListActions,
    retry: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ListNotice(state, retry)
        ArchiveRow(archive, actions.openArchive, actions.archivePinned, actions.pinArchive)

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            EmptyPlace(state.place)
        }
    }
}

/* The snapshot notice for a failed refresh; shows nothing while there is no failure. */
@Composable
private fun ListNotice(
    state: TelegramDialogFeedState,
    retry: () -> Unit,
) {
    val failure = state.failure ?: return
    val localizer = LocalLocalizer.current
    // A refusal's own text takes the place of the generic error message.
    val reason = failure.refusal?.let { telegramText(localizer, it) } ?: localizer.message(failure.error)
    SnapshotNoticeBanner(
        notice = SnapshotNotice(failure.error, state.savedAt, reason),
        testId = "telegram-list-notice",
        retry = retry,
        modifier = Modifier.padding(Spacing.step3),
    )
}

/* Loading, failure and empty states of the list; [rows] draws the loaded dialogs. */
@Composable
fun TelegramListStates(
    state: TelegramDialogFeedState,
    retry: () -> Unit,
    rows: @Composable (TelegramDialogView.Rows) -> Unit,
) {
    val localizer = LocalLocalizer.current
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        when (val shown = state.view) {
            // The skeleton rows sit at the top, unlike the other states, which are centred.
            TelegramDialogView.Loading ->
                TelegramListLoading(Modifier.align(Alignment.TopCenter))

            is TelegramDialogView.Failed -> {
                /* A lost connection gets the shared offline notice instead of the failure state. */
                if (shown.failure.offline) {
                    OfflineNotice("telegram-list-offline", retry, modifier = Modifier.padding(Spacing.step3))
                } else {
                    // The retry button appears only when mayOfferRetry is set.
                    EmptyState(
                        icon = IconName.ALERT,
                        title = text(StringKeys.telegramChatsFailed),
                        message = shown.failure.refusal?.let { telegramText(localizer, it) } ?: localizer.message(shown.failure.error),
                        testId = "telegram-list-failed",
                        actionTitle = if (shown.failure.mayOfferRetry) text(StringKeys.telegramChatsRetry) else null,
                        onAction = retry,
                        actionIcon = IconName.REFRESH,
                    )
                }
            }

            TelegramDialogView.Empty -> EmptyPlace(state.place)

            is TelegramDialogView.Rows -> rows(shown)
        }
    }
}

/* The empty state for the place being shown: a folder, the archive, or the whole list. */
@Composable
private fun EmptyPlace(place: TelegramDialogPlace) {
    when (place) {
        is TelegramDialogPlace.Folder -> EmptyState(
            IconName.FOLDER,
            text(StringKeys.telegramChatsEmptyFolder),
            "telegram-list-empty",
            message = text(StringKeys.nativeTelegramListEmptyFolderLead),
        )

        TelegramDialogPlace.Archive -> EmptyState(
            IconName.MAIL_ARCHIVE,
            text(StringKeys.telegramListArchiveEmpty),
            "telegram-list-empty",
        )

        else -> EmptyState(IconName.INBOX, text(StringKeys.telegramChatsEmpty), "telegram-list-empty")
    }
}

@Composable
fun TelegramListLoading(modifier: Modifier = Modifier) {
    RowSkeletons(text(StringKeys.messengerRowSkeletonLoading), modifier.testTag("telegram-list-loading"))
}

@Composable
private fun Rows(
    list: ShownList,
    view: TelegramDialogView.Rows,
    archive: TelegramArchiveSummary?,
    selectedPeer: String?,
    actions: ListActions,
) {
    val model = list.model
    val state = list.state
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val feeds = rememberRowFeeds(model.activity.activity, model.previews.previews, model.mutesNow)

    // Hidden peers are dropped first, so the offset, the selection plan and the pinned count only
    // see rows that are actually shown.
    val rows = view.dialogs.filter { it.peer !in actions.hidden }
    /* A selection hides the archive row. */
    val chosen = actions.chosen
    val archive = archive?.takeIf { chosen == null }
    /* The archive row and the notice are list items ahead of the dialogs; offset counts them. */
    val noticed = state.failure != null
    // For example, with both the archive and the notice shown, offset is 2 and the first dialog
    // sits at list index 2.
    val offset = (if (archive != null) 1 else 0) + (if (noticed) 1 else 0)
    // The archive tucks away above the list only when it is unpinned and there are dialogs to
    // show; an empty list or a pinned archive keeps it visible.
    val hidesArchive = archive != null && !actions.archivePinned && rows.isNotEmpty()
    // Paging stops while a page is loading or after a page failed, and the trailing skeleton item
    // is shown only when paging may continue.
    val canLoadMore = state.list?.hasMore == true && !state.loadingMore && state.moreFailure == null

    // With the archive hidden, index 1 is held as the top, so the archive row stays scrolled out
    // above the first shown item until the user pulls it down.
    listState.HoldsTop(rows, archive, state.failure, top = if (hidesArchive) 1 else 0)
    listState.LoadsAhead(state.list?.pages, canLoadMore) {
        scope.launch {
            model.more()
        }
    }

    /* Reports the visible window of dialog rows, shifted past the leading items. */
    LaunchedEffect(rows, offset) {
        // Emits only when the first visible index or the visible count changes. Keying on rows and
        // offset restarts the collection whenever the rows or the leading items change.
        snapshotFlow { listState.firstVisibleItemIndex to listState.layoutInfo.visibleItemsInfo.size }
            .distinctUntilChanged()
            .collect(RowsPageCollector(model, rows, offset))
    }

    val selection = actions.selection
    Column(Modifier.fillMaxSize()) {
        // The bar needs both a chosen set and selection actions, and shows nothing if either is
        // missing.
        if (chosen != null && selection != null) {
            TelegramSelectionBar(
                selection,
                plan =
                    TelegramSelectionPlan(
                        dialogs = rows.filter { it.peer in chosen },
                        pinnedNow = rows.count { it.pinned },
                    ),
            )
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().hidesArchiveAbove(listState, hidesArchive).testTag("telegram-list"),
            state = listState,
        ) {
            if (archive != null) {
                item(key = "archive", contentType = "archive") {
                    Box(modifier = rowMotion(false), contentAlignment = Alignment.TopStart) {
                        ArchiveRow(archive, actions.openArchive, actions.archivePinned, actions.pinArchive)
                    }
                }
            }
            if (noticed) {
                item(key = "notice", contentType = "notice") {
                    Box(modifier = rowMotion(false), contentAlignment = Alignment.TopStart) {
                        val retry = remember(scope, model) { { scope.launch { model.retry() }; Unit } }
                        ListNotice(state, retry)
                    }
                }
            }
            // Rows are keyed by peer so they keep their state when reordered, and peers must be
            // unique within rows, since duplicate keys make LazyColumn throw.
            items(rows, key = { it.peer }, contentType = { DIALOG_ROW }) { row ->
                DialogItem(row, model, selectedPeer, chosen, feeds, actions)
            }
            // This item is also what LoadsAhead reaches near the end of the list.
            if (canLoadMore) {
                item(key = "more", contentType = "more") {
                    MoreGuard()
                }
            }
        }
    }
}

/* Skeleton rows at the end of the list while the next page loads. */
@Composable
internal fun MoreGuard() {
    val label = text(StringKeys.messengerRoomRegisterLoadingMore)
    RowSkeletons(label, modifier = Modifier.testTag("telegram-list-paging"))
}

/**
 * The archive shortcut row: the archive title, its chat count and its unread count.
 */
@Composable
fun ArchiveRow(
    archive: TelegramArchiveSummary,
    onOpen: () -> Unit,
    pinned: Boolean = true,
    onPin: ((Boolean) -> Unit)? = {},
) {
    ArchiveShortcut(
        content =
            FolderRowContent(
                title = text(StringKeys.telegramListArchiveTitle),
                chats = text(StringKeys.nativeTelegramArchiveChats, mapOf("count" to archive.chats)),
                unread = archive.unreadChats.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                unreadLabel = text(StringKeys.messengerRowUnread, mapOf("count" to archive.unreadChats)),
            ),
        action = ChatAction(text(StringKeys.telegramListArchiveTitle), "telegram-list-archive", onOpen),
        pinned = pinned,
        onPin = onPin ?: {},
    )
}
