/*
 * Shows an attach button that opens a menu of attachment sources. The gallery and file pickers
 * hand their results to one shared callback, which attaches them on the target's coroutine scope.
 * The camera, gallery and file entries all go through the same launch step. That step closes the
 * menu and reports any launch that fails. The menu's open flag is local state: the button sets it,
 * and dismissing the menu or choosing any entry clears it.
 */
package life.lifeos.core.featurekit.composer

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ComposerButton
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemState
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.device.PickerLaunch
import life.lifeos.core.featurekit.device.rememberFilePicker
import life.lifeos.core.featurekit.device.rememberMediaPicker
import life.lifeos.core.featurekit.device.touchFirst
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.strings.StringKeys

/**
 * The attach button with its source menu: camera (only when [rememberCameraCapture] offers one),
 * gallery and file pickers, plus the optional location and saved-item sources.
 */
@Composable
fun AttachmentMenu(
    target: AttachmentTarget,
    fromSaved: (() -> Unit)? = null,
    /** The location source, or `null` (the default) to leave the item out of the menu. */
    location: LocationChoice? = null,
) {
    // The callback is remembered per target, so both pickers keep receiving the same function
    // until the target changes. Each delivered batch is attached in a new coroutine on
    // target.scope, so the picker's result callback returns without waiting for the attach to
    // finish.
    val attach: (List<IncomingContent>) -> Unit = remember(target) {
        { items -> target.scope.launch { target.attach(items) } }
    }
    val camera = rememberCameraCapture(target)
    // The gallery picker gets the target's video permission and maximum count, while the file
    // picker below receives only the attach callback.
    val gallery = rememberMediaPicker(target.allowVideo, target.maximumCount, attach)
    val file = rememberFilePicker(attach)
    var open by remember { mutableStateOf(false) }
    // The camera, gallery and file entries share this launch step. It hides the menu first, then
    // calls launch. When launch returns false, it builds a refusal code from the source name, so
    // "gallery" yields "gallery_unavailable".
    val pick = remember(target) {
        { source: String, picker: PickerLaunch ->
            open = false
            if (!picker.launch()) {
                // The picker could not be launched: report it instead of dropping the tap.
                target.refuse(target.localizer.text(StringKeys.errorUnknown), "${source}_unavailable")
            }
        }
    }
    Box(contentAlignment = Alignment.TopStart) {
        ComposerButton(
            IconName.PLUS,
            ChatAction(text(StringKeys.conversationArtifactsAttachmentAttach), "composer-attach") {
                open = true
            },
        )
        ActionMenu(expanded = open, onDismiss = { open = false }) {
            // The camera capture can be null, and in that case the menu has no camera entry at
            // all.
            if (camera != null) {
                MenuItem(
                    MenuItemText(text(StringKeys.nativeConversationArtifactsAttachmentCamera)),
                    testId = "attachment-source-camera",
                    onClick = { pick("camera", camera) },
                    icon = IconName.CAMERA,
                )
            }
            // When touchFirst is true, the gallery and file labels switch to their touch-specific
            // wording.
            MenuItem(
                MenuItemText(
                    text(
                        if (touchFirst) StringKeys.conversationArtifactsAttachmentGalleryTouch
                        else StringKeys.conversationArtifactsAttachmentGallery,
                    ),
                ),
                testId = "attachment-source-gallery",
                onClick = { pick("gallery", gallery) },
                icon = IconName.IMAGE,
            )
            MenuItem(
                MenuItemText(
                    text(
                        if (touchFirst) StringKeys.conversationArtifactsAttachmentFileTouch
                        else StringKeys.conversationArtifactsAttachmentFile,
                    ),
                ),
                testId = "attachment-source-file",
                onClick = { pick("file", file) },
                icon = IconName.DOCUMENT,
            )
            if (location != null) {
                // The location entry stays in the menu but is set to the disabled state while
                // location.busy is true.
                MenuItem(
                    MenuItemText(text(StringKeys.conversationArtifactsAttachmentLocation)),
                    testId = "attach-location",
                    onClick = {
                        open = false
                        location.pick()
                    },
                    icon = IconName.LOCATION,
                    state = if (location.busy) MenuItemState.Disabled else MenuItemState.Enabled,
                )
            }
            // The saved-item entry closes the menu and calls fromSaved directly, so it skips the
            // launch-failure reporting that pick provides.
            if (fromSaved != null) {
                MenuItem(
                    MenuItemText(text(StringKeys.conversationArtifactsAttachmentFromSaved)),
                    testId = "attachment-source-saved",
                    onClick = {
                        open = false
                        fromSaved()
                    },
                    icon = IconName.BOOKMARK,
                )
            }
        }
    }
}
