/*
 * Builds two room-menu submenus: one mutes a room for a chosen duration, and the other moves the
 * room into or out of regular folders or opens the create-folder sheet with it. Both read from a
 * RegisterHost. Its scope runs the writes, its model supplies preferences and folder state, and
 * its sheets open the new-folder flow. Every click handler calls dismiss before it starts its
 * work. Click lambdas are remembered on every value they capture, so each is rebuilt only when one
 * of those values changes.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuItemTrailing
import life.lifeos.core.designsystem.MenuSubmenu
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.label
import life.lifeos.core.featurekit.testSuffix
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.folders.Placement
import life.lifeos.feature.roomlist.folders.PlacementNotice
import life.lifeos.feature.roomlist.rules.regular

/**
 * Submenu that mutes [room] for one of the [RoomMuteDuration.known] durations.
 *
 * [dismiss] closes the menu before the write is launched.
 */
@Composable
internal fun MuteSubmenu(room: RoomEntry, host: RegisterHost, dismiss: () -> Unit) {
    MenuSubmenu(MenuItemText(text(StringKeys.messengerRoomPreferencesMute)), "room-menu-mute", IconName.SPEAKER_OFF) {
        for (duration in RoomMuteDuration.known) {
            // Each duration gets a test tag built from its testSuffix, which keeps the tags
            // distinct across the loop.
            MenuItem(MenuItemText(text(duration.label)), "room-menu-mute-${duration.testSuffix}", onClick = remember(dismiss, host, room, duration) {
                {
                    dismiss()
                    // The mute call runs in host.scope, not in a scope owned by this composable,
                    // and its outcome is neither awaited nor reported here.
                    host.scope.launch { host.model.preferences.mute(room, duration) }
                }
            })
        }
    }
}

/**
 * Submenu that toggles [room] in one of the regular folders, or starts a new folder with it.
 *
 * Each folder carries a check mark when the room is already inside it.
 */
@Composable
internal fun FolderSubmenu(room: RoomEntry, host: RegisterHost, dismiss: () -> Unit) {
    // Collected with lifecycle awareness, so the folder list and its check marks recompose when
    // folder state changes while the screen is active.
    val folders by host.model.folders.state.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val toasts = LocalToastCenter.current
    // One Placement per host and room is kept across recompositions, so the failure that toggle
    // records can be read afterwards from the same instance.
    val placement = remember(host, room) { Placement(host, room) }
    MenuSubmenu(MenuItemText(text(StringKeys.messengerRoomMenuPlace)), "room-menu-folder", IconName.FOLDER_PLUS) {
        for (folder in folders.folders.regular) {
            // Captured at composition time, so it matches the check mark shown and later decides
            // whether the placed notice appears.
            val inside = room.id in folder.roomIds
            MenuItem(
                MenuItemText(folder.title),
                "folder-picker-folder",
                icon = IconName.FOLDER,
                trailing = MenuItemTrailing.Check(inside),
                onClick = remember(dismiss, host, placement, folder, localizer, toasts, inside, room) {
                    {
                        dismiss()
                        host.scope.launch {
                            val added = placement.toggle(folder, localizer)
                            if (!added) {
                                // The toggle failed; show its failure message if it left one.
                                val failure = placement.failure
                                if (failure != null) {
                                    toasts?.show(failure, ToastCenter.Kind.Error)
                                }
                            } else if (!inside) {
                                toasts?.let { PlacementNotice(host, it, localizer).placed(room, folder) }
                            }
                        }
                    }
                }
            )
        }
        MenuItem(
            MenuItemText(text(StringKeys.messengerFolderPickerNewFolder)),
            "folder-picker-new",
            icon = IconName.PLUS,
            onClick = remember(dismiss, host, room) {
                {
                    dismiss()
                    // The create-folder sheet receives a one-element list holding only this room's
                    // id.
                    host.sheets.createFolder(listOf(room.id))
                }
            }
        )
    }
}
