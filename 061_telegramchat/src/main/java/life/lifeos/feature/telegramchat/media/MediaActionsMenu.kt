/*
 * Draws the overflow menu for a chat message's media. It reads a command provider from a
 * composition local, asks the gating rules which actions apply, and shows a more button with a
 * dropdown of those actions. Picking an item closes the menu and then routes the action by kind:
 * file actions go to a hand-over remembered for this message and media, leaving actions call
 * onLeave and then the chat command, and the rest go straight to the chat command. The hand-over's
 * busy flag sets the button's busy state and, on the viewer, shows a download progress row.
 */
package life.lifeos.feature.telegramchat.media

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.MediaAction
import life.lifeos.feature.telegramchat.logic.MediaActionRules
import life.lifeos.feature.telegramchat.logic.MediaSurface

/**
 * The default is null, so any screen that provides no commands draws no menu.
 */
internal val LocalMediaCommands = staticCompositionLocalOf<MediaCommands?> { null }

/**
 * Actions that act on the media file itself; the run function sends these to the file hand-over
 * instead of the chat.
 */
private val FILE_ACTIONS = setOf(MediaAction.Share, MediaAction.Gallery, MediaAction.Device)
/**
 * Actions that take the user away from the current view. Save is in neither set, so it reaches the
 * chat without onLeave.
 */
private val LEAVING = setOf(MediaAction.Forward, MediaAction.ToLifeos, MediaAction.AskAgent, MediaAction.Message)

/**
 * The `...` menu over a message's media. Shows only the actions the gating rules allow for this
 * message and [surface]; nothing is drawn when no commands are provided or no action is allowed.
 *
 * File actions run through the file hand-over; leaving actions call [onLeave] before handing the
 * action to the chat.
 */
@Composable
fun MediaActionsMenu(
    message: TelegramMessage,
    media: TelegramMedia,
    surface: MediaSurface,
    tint: Color,
    onLeave: () -> Unit = {},
) {
    val commands = LocalMediaCommands.current ?: return
    // The rules receive the place that the commands map this surface to, not the surface itself.
    val actions = MediaActionRules.actions(message, media, commands.placeOf(surface))
    if (actions.isEmpty()) return

    var open by remember { mutableStateOf(false) }
    val fileActions = rememberFileHandOver(message, media, commands)
    val working = fileActions.busy

    // The sets are checked in order, so an action placed in both would be treated only as a file
    // action.
    fun run(action: MediaAction) {
        when (action) {
            in FILE_ACTIONS -> fileActions.run(action)
            in LEAVING -> { onLeave(); commands.chat(action, message.id) }
            else -> commands.chat(action, message.id)
        }
    }

    Column(horizontalAlignment = Alignment.End) {
        Box(contentAlignment = Alignment.TopStart) {
            // The Toolbar button style is used only on the File surface; every other surface gets
            // Plain.
            IconButton(
                IconName.MORE, text(StringKeys.telegramChatMenuLabel), "telegram-media-more",
                onClick = { open = true }, tint = tint,
                kind = if (surface == MediaSurface.File) IconButtonKind.Toolbar else IconButtonKind.Plain,
                busy = working,
            )
            ActionMenu(open, onDismiss = { open = false }) {
                // The menu is closed before the action runs, so it is already dismissed even when
                // the action leaves the screen.
                MediaMenuItems(actions) { action -> open = false; run(action) }
            }
        }
        if (working && surface == MediaSurface.Viewer) {
            // While a file action runs on the viewer, show its progress keyed to this message's
            // media revision.
            CompositionLocalProvider(LocalMediaRevision provides message.mediaRevision) {
                DownloadShare(media, tint)
            }
        }
    }
}

@Composable
fun ColumnScope.MediaMenuItems(actions: List<MediaAction>, pick: (MediaAction) -> Unit) {
    // Items appear in the order the rules returned them; the list is never re-sorted here.
    actions.forEach { action ->
        MenuItem(MenuItemText(text(action.title)), action.testId, { pick(action) }, icon = action.icon)
    }
}

/**
 * The `when` has no else branch, so adding a MediaAction without a title here, and an icon below,
 * fails to compile.
 */
private val MediaAction.title
    get() = when (this) {
        MediaAction.Share -> StringKeys.conversationArtifactsCardShare
        MediaAction.Gallery -> StringKeys.nativeArtifactsSaveToGallery
        MediaAction.Device -> StringKeys.nativeArtifactsSaveToDevice
        MediaAction.Forward -> StringKeys.telegramChatMenuForward
        MediaAction.ToLifeos -> StringKeys.telegramImportForwardToLifeos
        MediaAction.AskAgent -> StringKeys.telegramImportAskAgent
        MediaAction.Save -> StringKeys.telegramChatMenuSave
        MediaAction.Message -> StringKeys.nativeMaterialsToMessage
    }

private val MediaAction.icon: IconName
    get() = when (this) {
        MediaAction.Share -> IconName.SHARE
        MediaAction.Gallery -> IconName.IMAGE
        MediaAction.Device -> IconName.FOLDER
        MediaAction.Forward -> IconName.SEND
        MediaAction.ToLifeos -> IconName.LIFEOS
        MediaAction.AskAgent -> IconName.AGENT
        MediaAction.Save -> IconName.BOOKMARK
        MediaAction.Message -> IconName.MESSAGES
    }
