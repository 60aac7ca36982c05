/*
 * Renders one archived room as a row whose long-press or context-click menu and end-edge swipe
 * actions come from the same choice list. choicesOf builds that list from the room and host. Each
 * choice does one of three things: it launches a restore on host.archive, opens a route through
 * host.context.navigator, or stores the room in a host.asks field. A local state value records how
 * the menu was opened, and picking an item clears that value before the item's action runs.
 */
package life.lifeos.feature.roomlist.archive

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.ChatRowState
import life.lifeos.core.designsystem.ChatRowSurface
import life.lifeos.core.designsystem.EdgeSwipeActions
import life.lifeos.core.designsystem.EdgeSwipeRow
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuOpening
import life.lifeos.core.designsystem.MenuWidth
import life.lifeos.core.designsystem.SwipeAction
import life.lifeos.core.designsystem.SwipeTone
import life.lifeos.core.designsystem.contextMenu
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.info
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.RoomDetailsSectionRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.ChatDeletion
import life.lifeos.core.sync.RoomExit
import life.lifeos.core.sync.leavesQuickChat
import life.lifeos.feature.roomlist.list.RoomRow
import life.lifeos.feature.roomlist.list.RowFlags
import life.lifeos.feature.roomlist.list.menuKey

// Archived rows show no mute marker.
private val ARCHIVE_FLAGS = RowFlags(muted = false)

/**
 * One archived room, with a context menu and edge-swipe actions offering the same choices.
 */
@Composable
fun ArchiveRow(room: RoomEntry, host: ArchiveRowHost) {
    // Null means the menu is closed. A Pointer opening also highlights the row (see rowState
    // below), while a Touch opening does not.
    var menu by remember { mutableStateOf<MenuOpening?>(null) }
    val scope = rememberCoroutineScope()
    val haptic = rememberHaptic()
    val localizer = LocalLocalizer.current

    // The restore runs in the composition's coroutine scope, so it is cancelled if the row leaves
    // composition. The success haptic fires only when host.archive.restore returns true.
    val restore: () -> Unit = remember(scope, host, room, haptic) {
        {
            scope.launch {
                if (host.archive.restore(room)) haptic(Haptic.Success)
            }
        }
    }
    val openRoom: () -> Unit = remember(host, room) {
        {
            // The navigator is nullable; when it is null, tapping the row does nothing.
            host.context.navigator?.open(
                ConversationRoute(room.id),
                RoutePresentation.Primary,
            )
        }
    }
    // This is rebuilt on every recomposition, so the menu always reflects the room's current leave
    // and delete options.
    val choices = choicesOf(room = room, host = host, restore = restore)

    val interaction = remember { MutableInteractionSource() }

    // The swipe actions mirror the menu choices.
    val swipe = remember(room, choices.size, localizer) {
        EdgeSwipeActions(
            end = choices.map { it.swipe(localizer) },
        )
    }
    EdgeSwipeRow(actions = swipe) {
        Box {
            // Only pointer (context-click) openings mark the row Selected; a long press keeps the
            // Default look.
            val rowState = if (menu is MenuOpening.Pointer) ChatRowState.Selected else ChatRowState.Default
            val onContextMenu: (MenuOpening) -> Unit = remember { { opening -> menu = opening } }
            val onLongClick: () -> Unit = remember(haptic) {
                {
                    haptic(Haptic.Impact)
                    menu = MenuOpening.Touch
                }
            }
            // The default indication is turned off, and the same interaction source is passed to
            // ChatRowSurface, which receives the press interactions.
            val openMenu = Modifier
                .contextMenu(onContextMenu)
                .combinedClickable(
                    interactionSource = interaction,
                    indication = null,
                    role = Role.Button,
                    onLongClick = onLongClick,
                    onClick = openRoom,
                ).testTag("room-archive-row")
            ChatRowSurface(
                state = rowState,
                interaction = interaction,
                modifier = openMenu,
            ) {
                // No click handler is passed here, so taps and long presses go through the surface
                // modifier above.
                RoomRow(
                    room = room,
                    flags = ARCHIVE_FLAGS,
                    avatar = room.info.avatarContent(emptySet()),
                    onClick = null,
                )
            }
            val open = menu
            val dismiss = remember { { menu = null } }
            ActionMenu(
                opening = open,
                onDismiss = dismiss,
                width = MenuWidth.Wide,
                spotlight = { LiftedArchiveRow(room) },
            ) {
                choices.forEach { choice ->
                    val item = MenuItemText(
                        title = localizer.text(choice.title),
                        destructive = choice.icon != IconName.INBOX,
                    )
                    MenuItem(
                        text = item,
                        testId = choice.testId,
                        onClick = remember(choice) {
                            {
                                // The menu is closed before the action runs, so it is already
                                // dismissed when the action navigates or sets a host.asks field.
                                menu = null
                                choice.run()
                            }
                        },
                        icon = choice.icon,
                    )
                }
            }
        }
    }
}

/**
 * Choices keep this order: restore, exit, delete room, delete chat. listOfNotNull drops the ones
 * the room does not allow, so the list holds between one and four entries, and restore is always
 * first.
 */
private fun choicesOf(
    room: RoomEntry,
    host: ArchiveRowHost,
    restore: () -> Unit,
): List<ArchiveChoice> {
    return listOfNotNull(
        ArchiveChoice(
            title = StringKeys.messengerArchiveRestore,
            testId = "room-archive-restore",
            icon = IconName.INBOX,
            run = restore,
        ),
        exitTitle(room)?.let { title ->
            ArchiveChoice(
                title = title,
                testId = "room-archive-exit",
                icon = IconName.LOGOUT,
                run = { exit(room = room, host = host) },
            )
        },
        RoomExit.deleting(room)?.let { choice ->
            ArchiveChoice(
                title = choice.menuKey,
                testId = "room-archive-delete-room",
                icon = IconName.TRASH,
                run = { section(host, room, RoomDetailsSection.Delete) },
            )
        },
        ChatDeletion.of(room)?.let { _ ->
            ArchiveChoice(
                title = StringKeys.messengerRoomHistoryDeleteChat,
                testId = "room-archive-delete-chat",
                icon = IconName.TRASH,
                run = { host.asks.deleting = room },
            )
        },
    )
}

/**
 * Prefers the menu key from RoomExit.leaving. If that is null, a quick-chat room gets the group
 * leave text. A room with neither gets null, and the exit choice is left out.
 */
private fun exitTitle(room: RoomEntry): StringKey? =
    RoomExit.leaving(room)?.menuKey
        ?: StringKeys.conversationGroupMenuLeave.takeIf { room.leavesQuickChat }

private fun exit(room: RoomEntry, host: ArchiveRowHost) {
    // A null ownedByViewer counts as not owned. Only an owner of a room that RoomExit.leaving
    // allows goes to the details Leave section; every other case is stored in host.asks.exiting.
    if (room.ownedByViewer == true && RoomExit.leaving(room) != null) {
        section(host, room, RoomDetailsSection.Leave)
    } else {
        host.asks.exiting = room
    }
}

private fun section(host: ArchiveRowHost, room: RoomEntry, section: RoomDetailsSection) {
    // Uses Push presentation, whereas opening the conversation from the row uses Primary.
    host.context.navigator?.open(
        RoomDetailsSectionRoute(roomId = room.id, section = section),
        RoutePresentation.Push,
    )
}

/**
 * Inert full-surface replica of the row, shown as the lifted preview of the action menu.
 */
@Composable
private fun LiftedArchiveRow(room: RoomEntry) {
    // This surface gets its own interaction source and no modifier, so the preview has no click
    // handlers.
    val rowState = ChatRowState.Default
    val interaction = remember { MutableInteractionSource() }
    ChatRowSurface(state = rowState, interaction = interaction) {
        RoomRow(
            room = room,
            flags = ARCHIVE_FLAGS,
            avatar = room.info.avatarContent(emptySet()),
            onClick = null,
        )
    }
}

/**
 * The test id is rewritten for swipes, for example "room-archive-exit" becomes
 * "room-archive-swipe-exit". Restore gets the Info tone and every other choice gets Neutral.
 */
private fun ArchiveChoice.swipe(localizer: Localizer): SwipeAction =
    SwipeAction(
        title = localizer.text(title),
        icon = icon,
        testId = testId.replace("room-archive-", "room-archive-swipe-"),
        perform = run,
        destructive = icon != IconName.INBOX,
        tone = if (icon == IconName.INBOX) SwipeTone.Info else SwipeTone.Neutral,
    )
