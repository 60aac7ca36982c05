package life.lifeos.core.featurekit

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.FolderRowContent
import life.lifeos.core.designsystem.FolderShortcut
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuOpening
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The "Archive" row, shown through [FolderShortcut].
 *
 * Invoking the row's action gives haptic feedback and opens an [ActionMenu] anchored to the
 * same [Box], with a single "Pin" / "Unpin" entry chosen from the current [pinned] state.
 * Selecting it closes the menu and calls [onPin] with the inverted state.
 */
@Composable
fun ArchiveShortcut(
    content: FolderRowContent,
    action: ChatAction,
    pinned: Boolean,
    onPin: (pin: Boolean) -> Unit,
) {
    // A null value means the menu is closed; any MenuOpening value opens it, and both tap and
    // dismiss only ever write this state.
    var menu by remember { mutableStateOf<MenuOpening?>(null) }
    val haptic = rememberHaptic()
    Box(contentAlignment = Alignment.TopStart) {
        // Remembered on haptic so FolderShortcut gets the same lambda across recompositions and is
        // rebuilt only when the haptic handle changes.
        val onTap = remember(haptic) {
            { haptic(Haptic.Impact); menu = MenuOpening.Touch }
        }
        FolderShortcut(content, action, Modifier, IconName.INBOX, onTap)
        ActionMenu(
            opening = menu,
            onDismiss = remember { { menu = null } },
        ) {
            // Keyed on pinned and onPin below, so a click after the state flips sends the new
            // inverse rather than a stale one.
            MenuItem(
                text = MenuItemText(text(if (pinned) StringKeys.messengerArchiveUnpin else StringKeys.messengerArchivePin)),
                testId = "archive-row-pin",
                onClick = remember(pinned, onPin) {
                    {
                        // The menu closes before onPin runs, so it is already closed even if onPin
                        // throws.
                        menu = null
                        onPin(!pinned)
                    }
                },
                icon = IconName.PIN,
            )
        }
    }
}
