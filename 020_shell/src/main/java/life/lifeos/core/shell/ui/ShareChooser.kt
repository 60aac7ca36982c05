package life.lifeos.core.shell.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarRow
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowSkeleton
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.info
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.share.ShareInbox
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.shell.ShellComposition
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomCatalog
import life.lifeos.core.telegram.TelegramSavedChats

/**
 * The share target sheet, shown only while the share inbox waits for the user to
 * choose where the shared content goes.
 */
@Composable
fun ShareChooser(composition: ShellComposition) {
    val services = composition.services
    val state by services.shares.state.collectAsStateWithLifecycle()
    // Returning here means rooms are not collected and the Telegram source is not started unless a
    // choice is pending.
    if (state !is ShareInbox.State.Choosing) return
    val shown by services.rooms.state.collectAsStateWithLifecycle()
    val saved = rememberSavedTarget(services.telegram.savedChat)
    // `loaded` counts every room, including those filtered out below, so the paging row
    // re-requests whenever any page arrives. A sync error hides paging, which stops repeated
    // `loadMore` calls against a failing source.
    val catalog = ShareCatalog(
        phase = shown.phase,
        loaded = shown.rooms.size,
        more = shown.hasMore && shown.lastSyncError == null,
        loadMore = services.rooms::loadMore,
    )
    // Dismissing the sheet cancels the pending choice instead of leaving it waiting.
    LifeOSSheet(
        onDismiss = services.shares::cancelChoice,
        head = SheetHead(title = text(StringKeys.nativeShareTitle)),
    ) {
        // Sendable only: `canPost != false` keeps writable and undecided rooms.
        val list = ShareList(saved = saved, rooms = shown.rooms.filter { it.canPost != false })
        ShareTargets(
            list = list,
            catalog = catalog,
            pick = { target ->
                when (target) {
                    is ShareTarget.Saved -> composition.shares.shareToSaved(target.route)
                    is ShareTarget.Room -> composition.shares.shareTo(target.room.id)
                }
            },
        )
    }
}

// The account's Telegram "Saved" chat as a share target, or null while it has no target.
// The source is started while this is composed and stopped when it leaves.
@Composable
private fun rememberSavedTarget(source: TelegramSavedChats): TelegramChatRoute? {
    // Both effects key on the same source, so a new source stops the old one and starts itself.
    LaunchedEffect(source) { source.start() }
    DisposableEffect(source) { onDispose { source.stop() } }
    val saved by source.state.collectAsStateWithLifecycle()
    return saved?.target?.let { target ->
        TelegramChatRoute(peer = target.peer, accountId = target.accountId)
    }
}

// The room list body: loading skeleton, failure or empty state while there is nothing
// to show, otherwise the "Saved" row, the rooms and a paging row at the tail.
@Composable
private fun ShareTargets(list: ShareList, catalog: ShareCatalog, pick: (ShareTarget) -> Unit) {
    val localizer = LocalLocalizer.current
    val listState = rememberLazyListState()
    // Bring the "Saved" row back into view when it changes and the list is near the top.
    val savedTarget = list.saved
    // The lazy list keeps its position by item key, so a "Saved" row inserted above the first room
    // pushes that room to index 1. Hence the check is `<= 1` rather than `== 0`.
    LaunchedEffect(savedTarget) {
        if (list.saved != null && listState.firstVisibleItemIndex <= 1) listState.scrollToItem(0)
    }
    when {
        // Empty, failed and loading states show only when no further page can come. An empty
        // filtered list with more pages still gets the column, whose paging row asks for the next
        // page; this covers the case where every loaded room is unpostable.
        list.isEmpty && !catalog.more -> when (val p = catalog.phase) {
            is RoomCatalog.Phase.Loading -> RowSkeletons(
                label = text(StringKeys.messengerRowSkeletonLoading),
                modifier = Modifier.testTag("share-loading"),
            )
            is RoomCatalog.Phase.Failed -> EmptyState(
                IconName.ALERT,
                text(StringKeys.messengerRoomRegisterListFailedTitle),
                "share-failed",
                message = localizer.message(p.error),
            )
            else -> EmptyState(
                IconName.BUBBLE_ROUND,
                text(StringKeys.nativeRoomListEmptyAll),
                "share-empty",
            )
        }
        else -> LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxWidth().testTag("share-targets"),
        ) {
            list.saved?.let { route ->
                item(key = "share-saved") { SavedTarget(pick = { pick(ShareTarget.Saved(route)) }) }
            }
            // Room ids must be unique in the list, since LazyColumn rejects duplicate keys.
            items(list.rooms, key = { it.id }) { room ->
                AvatarRow(
                    avatar = room.info.avatarContent,
                    modifier = Modifier.clickable(role = Role.Button) { pick(ShareTarget.Room(room)) }
                        .testTag("share-target"),
                ) {
                    LifeOSText(
                        text = room.title,
                        style = TextStyle.BodyL,
                        color = Palette.ink,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            if (catalog.more) item(key = "share-paging") { SharePaging(catalog) }
        }
    }
}

// The "Saved" chat row with the reserved Saved avatar.
@Composable
private fun SavedTarget(pick: () -> Unit) {
    AvatarRow(
        avatar = AvatarContent.Saved,
        modifier = Modifier.clickable(role = Role.Button, onClick = pick)
            .testTag("share-target-saved"),
    ) {
        LifeOSText(text = text(StringKeys.roomsSavedTitle), style = TextStyle.BodyL, color = Palette.ink)
    }
}

// The loading-more row at the tail of the list; requests the next page each time the
// number of loaded rooms changes.
@Composable
private fun SharePaging(catalog: ShareCatalog) {
    val loaded = catalog.loaded
    // This is keyed on the count, so a page that adds no rooms triggers no second request. The row
    // re-entering composition after scrolling away starts one more request.
    LaunchedEffect(loaded) {
        catalog.loadMore()
    }
    val label = text(StringKeys.messengerRoomRegisterLoadingMore)
    // The skeleton has no text, so the label gives the row something to announce.
    Box(
        modifier = Modifier.testTag("share-paging")
            .semantics { contentDescription = label },
    ) {
        RowSkeleton()
    }
}
