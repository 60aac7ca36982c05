/*
 * Turns a RegisterView into lazy-list items by picking one of four states: loading skeleton,
 * blocking error with retry, empty hint, or the full register. For the full register,
 * RegisterSections splits the rooms into fixed and remaining rows. registerRows then emits, in
 * this order, the fixed rows, saved items, divider, invitations, the remaining rows with an
 * optional replies digest, and the paging guard. roomRows builds each RegisterRow from per-room
 * flags in the RowSource and pin rules from the model context. Every user action goes back through
 * the RegisterHost's model or sheets.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.Hairline
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rowMotion
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.info
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.PinOrder
import life.lifeos.core.sync.RoomFilters
import life.lifeos.core.sync.directPartnerId
import life.lifeos.feature.roomlist.openReplies
import life.lifeos.feature.roomlist.replies.RepliesDigestRow
import life.lifeos.feature.roomlist.rules.RepliesPlacement
import life.lifeos.feature.roomlist.rules.isAutomatic

/**
 * One content type shared by every room row, so the lazy list can reuse a row's composition for
 * any other room.
 */
private const val ROOM_ROW = "room-row"

/**
 * The scrolling chain of the flat register: skeleton rows while it loads, an error state with a
 * retry when it cannot load, the empty hint, or — otherwise — the fixed rows, the saved row, the
 * divider, the invitations, the remaining rows with a replies digest welded in at its place, and
 * the paging guard while another page waits to be read.
 */
internal fun LazyListScope.roomRegister(
    view: RegisterView,
    incoming: NoticesView,
    source: RowSource,
    host: RegisterHost,
) {
    val blocking = view.blockingError
    // Invitations still appear above the skeleton, error and empty states. In the row state
    // registerRows places them itself after the divider, so they are emitted exactly once in every
    // state.
    if (view.skeleton || blocking != null || view.empty != null) invitationRows(incoming, host)
    // Branch order sets precedence: a view that is both loading and failed shows only skeletons,
    // and an error hides the empty hint.
    when {
        view.skeleton -> item(
            key = "register-skeleton",
            content = { RegisterSkeleton() },
        )
        blocking != null -> item(key = "register-error") {
            // fillParentMaxHeight makes the box as tall as the list viewport, so the state sits in
            // the middle of the screen rather than at the top.
            Box(
                Modifier.fillParentMaxHeight(),
                contentAlignment = Alignment.Center,
            ) {
                EmptyState(
                    icon = IconName.ALERT,
                    title = text(StringKeys.messengerRoomRegisterListFailedTitle),
                    testId = "room-list-refresh",
                    message = text(StringKeys.nativeRoomListErrorHint),
                    actionTitle = text(StringKeys.messengerRoomRegisterRetry),
                    onAction = { host.scope.launch { host.model.refresh() } },
                    actionIcon = IconName.REFRESH,
                )
            }
        }
        view.empty != null -> item(key = "register-empty") {
            Box(
                Modifier.fillParentMaxHeight(),
                contentAlignment = Alignment.Center,
            ) {
                RegisterEmptyState(view.empty, view.folder, host)
            }
        }
        else -> registerRows(view, incoming, source, host)
    }
}

private fun LazyListScope.registerRows(
    view: RegisterView,
    incoming: NoticesView,
    source: RowSource,
    host: RegisterHost,
) {
    // The split uses the invitations and the saved-row setting as well as the rooms. fixed goes
    // above the saved row, rest goes below the invitations, and divided says whether a divider
    // separates them.
    val rows = RegisterSections.of(view.rooms, incoming.incoming, view.savedRow)
    roomRows(rows.fixed, source, host)
    view.saved?.let { room ->
        item(key = "register-saved", contentType = "register-saved") {
            Box(rowMotion(), contentAlignment = Alignment.TopStart) {
                SavedChatRow(room, source.savedOpen, onOpen = { host.model.open(room) })
            }
        }
    }
    // The offer to connect is independent of view.saved, so both rows can appear together.
    if (view.offered) item(key = "register-saved-connect", contentType = "register-saved-connect") {
        Box(rowMotion(), contentAlignment = Alignment.TopStart) {
            SavedOfferRow(onConnect = host.model::connectTelegram)
        }
    }
    if (rows.divided) item(
        key = "register-divider",
        contentType = "register-divider",
        content = { JustReceivedDivider() },
    )
    invitationRows(incoming, host)
    // An anchor is computed only when a replies digest with a latest message exists. The placement
    // also receives paging.more, so the answer can depend on whether further pages are still
    // unread.
    val anchor = view.replies?.latest?.let { latest ->
        RepliesPlacement.index(rows.rest, latest.message.createdAt, view.paging.more)
    }
    // A digest without an anchor is not shown at all. Otherwise the rest rows are split around it:
    // with anchor 3 and 10 rooms, 3 rows, then the digest, then 7 rows. Row keys stay "row-id", so
    // rooms keep their identity when the digest moves.
    if (view.replies != null && anchor != null) {
        roomRows(rows.rest.take(anchor), source, host)
        item(key = "register-replies", contentType = "register-replies") {
            Box(rowMotion(), contentAlignment = Alignment.TopStart) {
                RepliesDigestRow(view.replies) { host.model.openReplies() }
            }
        }
        roomRows(rows.rest.drop(anchor), source, host)
    } else {
        roomRows(rows.rest, source, host)
    }
    // The guard is the last item, so it shows only once the user has scrolled past every loaded
    // room.
    if (view.paging.more) item(key = "register-paging", contentType = "register-paging") {
        PagingGuard(view.paging)
    }
}

/**
 * Keys are "row-" plus the room id, and the lazy list rejects duplicate keys. A room id must
 * therefore appear only once across all the roomRows calls for one list, including fixed and rest.
 */
private fun LazyListScope.roomRows(rooms: List<RoomEntry>, source: RowSource, host: RegisterHost) {
    items(
        count = rooms.size,
        key = { "row-${rooms[it].id}" },
        contentType = { ROOM_ROW },
    ) { index ->
        val natural = rooms[index]
        val register = RegisterRow(
            room = natural,
            flags = RowFlags(
                online = natural.directPartnerId in source.online,
                pinned = PinOrder.pinMarked(natural, host.model.context.agentIntegrations),
                fixedPin = !PinOrder.pinnable(natural, host.model.context.agentIntegrations),
                muted = natural.id in source.mutedRoomIds,
                selected = natural.id == source.openRoomId,
                checked = source.chosen?.contains(natural.id),
                failure = natural.id in source.unsentRoomIds,
            ),
            avatar = natural.info.avatarContent(source.mainIds),
        )
        Box(rowMotion(), contentAlignment = Alignment.TopStart) { RoomRegisterRow(register, host) }
    }
}

@Composable
private fun PagingGuard(paging: RoomPaging) {
    // A failed page shows nothing here; only a pending page gets the loading rows.
    if (paging.failed) return
    RowSkeletons(
        text(StringKeys.messengerRoomRegisterLoadingMore),
        Modifier.testTag("room-list-paging"),
    )
}

/** The empty hint for a filtered, folder or unfiltered register, each with its own icon and action. */
@Composable
private fun RegisterEmptyState(empty: RegisterEmpty, folder: RoomFolder?, host: RegisterHost) {
    val model = host.model
    when (empty) {
        // Resetting applies RoomFilters.standard, which is expected to bring hidden rooms back.
        RegisterEmpty.Filtered -> EmptyState(
            icon = IconName.INBOX,
            title = text(StringKeys.messengerRoomRegisterEmptyTitle),
            testId = "room-register-empty",
            message = text(StringKeys.nativeRoomListEmptyFilteredHint),
            actionTitle = text(StringKeys.messengerRoomRegisterResetFilters),
            onAction = { model.updateFilters(RoomFilters.standard) },
            actionIcon = IconName.ROTATE,
        )
        RegisterEmpty.Folder -> {
            // Only a folder that is not automatic can be edited. A null or automatic folder leaves
            // both actionTitle and onAction null, so no button is shown.
            val editable = folder?.takeUnless(RoomFolder::isAutomatic)
            EmptyState(
                icon = IconName.FOLDER,
                title = text(StringKeys.nativeRoomListEmptyFolder),
                testId = "room-register-empty-folder",
                actionTitle = editable?.let { text(StringKeys.messengerFolderMenuEdit) },
                onAction = editable?.let { { host.sheets.editFolder(it) } },
            )
        }
        // Opens the compose sheet so the user can start the first chat.
        RegisterEmpty.All -> EmptyState(
            icon = IconName.BUBBLE_ROUND,
            title = text(StringKeys.nativeRoomListEmptyAll),
            testId = "room-register-empty-all",
            actionTitle = text(StringKeys.messengerComposeNewChat),
            onAction = host.sheets::compose,
        )
    }
}

/** Skeleton rows shown while the register loads. */
@Composable
internal fun RegisterSkeleton() {
    RowSkeletons(
        label = text(StringKeys.messengerRowSkeletonLoading),
    )
}

/** The line between the rows held on top and the rooms below them. */
@Composable
private fun JustReceivedDivider() = Hairline(Modifier.testTag("register-divider"))
