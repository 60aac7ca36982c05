package life.lifeos.feature.roomlist.list

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemState
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuItemTrailing
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.RoomPreferenceMenu
import life.lifeos.core.featurekit.muteEndText
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.connection.OfflineUnavailableHint
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.ChatDeletion
import life.lifeos.core.sync.PinOrder
import life.lifeos.core.sync.RoomExit
import life.lifeos.core.sync.archivable
import life.lifeos.core.sync.leavesQuickChat
import life.lifeos.core.sync.readThroughMessageId
import life.lifeos.core.sync.viewerState

/**
 * The context menu for one room: the offline hint, the read toggle, the preference items, the
 * folder entry and the departure items. On a regular width with write access the folder entry is
 * a submenu; otherwise it opens the place sheet.
 */
@Composable
internal fun RoomMenu(room: RoomEntry, host: RegisterHost, dismiss: () -> Unit) {
    val canWrite = rememberCanWrite()
    OfflineUnavailableHint(Modifier.padding(horizontal = Spacing.step3, vertical = Spacing.step2))
    ReadItem(room, host, dismiss)
    PreferenceItems(room, host, dismiss)
    val wide = LocalWindowWidthClass.current.isRegular
    // This follows the same rule as mute: the submenu appears only with write access on a regular
    // width, and otherwise the place sheet item is shown.
    if (wide && canWrite) {
        FolderSubmenu(room, host, dismiss)
    } else {
        MenuItem(
            text = MenuItemText(text(StringKeys.messengerRoomMenuPlace)),
            testId = "room-menu-folder",
            icon = IconName.FOLDER_PLUS,
            state = writeState(),
            trailing = MenuItemTrailing.Chevron,
            onClick = {
                dismiss()
                host.sheets.place(room)
            },
        )
    }
    DepartureItems(room, host, dismiss)
}

/** Items that change the room are enabled only with write access. */
@Composable
private fun writeState(): MenuItemState =
    if (rememberCanWrite()) MenuItemState.Enabled else MenuItemState.Disabled

/**
 * The departure group: Select, then Archive (only for an archivable room), then Leave/Delete,
 * then Delete history — only the items that apply. Select stays enabled without write access.
 */
@Composable
private fun DepartureItems(room: RoomEntry, host: RegisterHost, dismiss: () -> Unit) {
    // Each item closes the menu before running its action.
    fun item(title: StringKey, testId: String, icon: IconName, run: () -> Unit) =
        MenuItemSpec(title, testId, icon) {
            // The menu is closed first, so an action that opens a sheet or a dialog doesn't appear
            // while the menu is still showing.
            dismiss()
            run()
        }
    // listOfNotNull drops the items that don't apply, and the remaining order here is the display
    // order: Select, Archive, Leave, Delete room, Delete history.
    val items = listOfNotNull(
        item(StringKeys.messengerSelectionStart, "room-menu-select", IconName.CHECK_CIRCLE) {
            host.model.selection.start(room.id)
        },
        item(StringKeys.messengerArchiveMove, "room-menu-archive", IconName.INBOX) {
            host.model.actions.archive(room)
        }.takeIf { room.archivable },
        exitKey(room)?.let { key ->
            item(key, "room-menu-exit", IconName.LOGOUT) { host.exit(room) }
        },
        RoomExit.deleting(room)?.let { exit ->
            item(exit.menuKey, "room-menu-delete-room", IconName.TRASH) { host.model.actions.askDeletion(room) }
        },
        item(StringKeys.messengerRoomHistoryDeleteChat, "room-menu-delete-chat", IconName.TRASH) {
            host.sheets.deletingChat = room
        }.takeIf { ChatDeletion.of(room) != null },
    )
    // This is read once and shared by every item except Select.
    val write = writeState()
    for (spec in items) {
        // Select stays enabled without write access, and it is matched by its test id, so renaming
        // "room-menu-select" silently disables it for read-only users.
        val state = if (spec.testId == "room-menu-select") MenuItemState.Enabled else write
        MenuItem(
            text = MenuItemText(text(spec.title), destructive = spec.destructive),
            testId = spec.testId,
            icon = spec.icon,
            state = state,
            onClick = spec.run,
        )
    }
}

/** The leave label: the room's own exit kind, or the plain Leave for a quick chat that can be left. */
private fun exitKey(room: RoomEntry): StringKey? =
    RoomExit.leaving(room)?.menuKey
        ?: StringKeys.conversationGroupMenuLeave.takeIf { room.leavesQuickChat }

/**
 * The read toggle: Mark as read for a room with unread messages or marked unread, Mark as unread
 * otherwise. A successful change gives a success haptic.
 */
@Composable
private fun ReadItem(room: RoomEntry, host: RegisterHost, dismiss: () -> Unit) {
    val haptic = rememberHaptic()
    // A null markedUnread counts as not marked, so only an explicit true shows Mark as read.
    if (room.readThroughMessageId != null || room.markedUnread == true) {
        MenuItem(
            text = MenuItemText(text(StringKeys.messengerRoomMenuMarkRead)),
            testId = "room-menu-read",
            icon = IconName.CHECK,
            state = writeState(),
            onClick = {
                dismiss()
                host.scope.launch {
                    // This runs in the host's scope rather than one tied to this menu, and the
                    // haptic fires only when markRead reports success.
                    if (host.model.markRead(room)) haptic(Haptic.Success)
                }
            },
        )
    } else {
        MenuItem(
            text = MenuItemText(text(StringKeys.messengerRoomHistoryMarkUnread)),
            testId = "room-menu-unread",
            icon = IconName.BUBBLE_ROUND,
            state = writeState(),
            onClick = {
                dismiss()
                host.scope.launch {
                    // The haptic fires only when the preference change reports success.
                    if (host.model.preferences.markUnread(room, true)) haptic(Haptic.Success)
                }
            },
        )
    }
}

/**
 * The pin toggle and the mute items. With no preference menu for the room the section is hidden.
 * A muted room shows Unmute with the mute end as help text; otherwise Mute opens a submenu on a
 * regular width with write access, or the mute sheet.
 */
@Composable
private fun PreferenceItems(room: RoomEntry, host: RegisterHost, dismiss: () -> Unit) {
    val model = host.model
    // Collected as state, so the preference menu and the mute end text are rebuilt when the clock
    // value changes.
    val now by model.mutes.now.collectAsStateWithLifecycle()
    // With no preference menu the whole section is skipped, including mute, not only the pin
    // toggle. The last argument is true when the room cannot be pinned.
    val menu = RoomPreferenceMenu.of(
        room.purpose, room.viewerState, now,
        !PinOrder.pinnable(room, model.context.agentIntegrations),
    ) ?: return
    menu.pinned?.let { pinned ->
        MenuItem(
            text = MenuItemText(
                text(
                    if (pinned) StringKeys.messengerRoomPreferencesUnpin
                    else StringKeys.messengerRoomPreferencesPin,
                ),
            ),
            testId = "room-menu-pin",
            icon = IconName.PIN,
            state = writeState(),
            onClick = {
                dismiss()
                host.scope.launch { model.preferences.pin(room, !pinned) }
            },
        )
    }
    // A null mute end means the room is not muted, so Mute is offered. Any end value shows Unmute
    // with that end as help text.
    when (val end = menu.muteEnd) {
        null -> {
            // Both a regular width and write access are needed for the submenu. Without write
            // access the sheet item is shown instead, disabled by writeState.
            val wide = LocalWindowWidthClass.current.isRegular && rememberCanWrite()
            if (wide) {
                MuteSubmenu(room, host, dismiss)
            } else {
                MenuItem(
                    text = MenuItemText(text(StringKeys.messengerRoomPreferencesMute)),
                    testId = "room-menu-mute",
                    icon = IconName.SPEAKER_OFF,
                    state = writeState(),
                    trailing = MenuItemTrailing.Chevron,
                    onClick = {
                        dismiss()
                        host.sheets.mute(room)
                    },
                )
            }
        }
        else -> MenuItem(
            text = MenuItemText(
                text(StringKeys.messengerRoomPreferencesUnmute),
                note = LocalLocalizer.current.muteEndText(end, now, rememberTimeFormat()),
            ),
            testId = "room-menu-unmute",
            icon = IconName.BELL,
            state = writeState(),
            onClick = {
                dismiss()
                host.scope.launch { model.preferences.unmute(room) }
            },
        )
    }
}

/** The menu label for a room exit. */
val RoomExit.menuKey: StringKey
    get() = when (this) {
        // The when has no else branch, so each new RoomExit case must be given a label here.
        RoomExit.DeleteGroup -> StringKeys.conversationGroupMenuDelete
        RoomExit.DeleteChannel -> StringKeys.conversationGroupMenuDeleteChannel
        RoomExit.LeaveGroup -> StringKeys.conversationGroupMenuLeaveGroup
        RoomExit.LeaveChannel -> StringKeys.conversationGroupMenuLeaveChannel
    }
