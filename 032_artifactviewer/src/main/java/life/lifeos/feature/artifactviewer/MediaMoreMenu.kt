/*
 * Renders an overflow button for a media viewer that opens a dropdown of actions for the artifact
 * being viewed. The dropdown lists the presenter's menuActions for a one-item artifact list, minus
 * the action with id artifact-open, then adds a Saved Messages entry when toSaved is set. Every
 * item closes the menu before running its action.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.menuActions
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

@Composable
internal fun MediaMoreMenu(origin: ArtifactViewing, menu: MediaMenu) {
    // Held with remember so the open state survives recomposition; it starts closed whenever this
    // composable enters composition.
    var expanded by remember { mutableStateOf(false) }
    val localizer = LocalLocalizer.current
    // The scope belongs to MediaMoreMenu, not to the dropdown, so a suspending perform launched
    // from an item keeps running after the menu closes and is cancelled only when this composable
    // leaves composition.
    val scope = rememberCoroutineScope()
    Box {
        IconButton(
            icon = IconName.MORE,
            label = text(StringKeys.chatMessageMenuLabel),
            testId = "media-viewer-more",
            onClick = { expanded = true },
            tint = Palette.panelInk,
        )
        // Each item sets expanded to false before starting its work, so the menu hides at once
        // instead of waiting for a slow action to finish.
        ActionMenu(expanded = expanded, onDismiss = { expanded = false }) {
            // The open action is left out of this menu.
            menu.presenter.menuActions(
                artifacts = listOf(origin.artifact),
                roomId = origin.roomId,
                messageId = origin.messageId.orEmpty(),
                localizer = localizer,
            ).filter { it.id != "artifact-open" }.forEach { action ->
                MenuItem(
                    text = MenuItemText(action.title),
                    testId = action.id,
                    onClick = {
                        expanded = false
                        scope.launch { action.perform() }
                    },
                    icon = action.icon,
                )
            }
            // Saved Messages export, shown only when toSaved is provided.
            menu.toSaved?.let { saveToSaved ->
                MenuItem(
                    text = MenuItemText(text(StringKeys.telegramSavedExportToSaved)),
                    testId = "media-viewer-to-saved",
                    onClick = {
                        expanded = false
                        saveToSaved(origin)
                    },
                    icon = IconName.BOOKMARK,
                )
            }
        }
    }
}
