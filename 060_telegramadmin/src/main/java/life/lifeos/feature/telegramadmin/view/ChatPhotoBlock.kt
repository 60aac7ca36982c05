/*
 * Shows a group chat's avatar with buttons to pick a new photo or remove the current one, plus a
 * loading status while an upload runs. A picked item goes from the photo picker callback into a
 * coroutine that reads its bytes on the IO dispatcher. It then calls photo.replace with the bytes,
 * or photo.unreadable if the read failed. The photo model's uploading flow is the shared state: it
 * disables both buttons and shows the status line. The picker launcher is built from onPicked
 * first, so onPick can only open it after that.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.device.rememberPhotoPicker
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.featurekit.files.readBounded
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.model.ChatPhotoModel
import life.lifeos.feature.telegramadmin.model.GroupModel

/** Current photo + pick/remove + pending-upload indicator. */
@Composable
internal fun ChatPhotoBlock(model: GroupModel, photo: ChatPhotoModel, profile: TelegramChatProfile) {
    val services = LocalAppServices.current
    val logger = services.logger
    // Collected with the lifecycle, so it is only watched while the screen is at least started.
    val uploading by photo.uploading.collectAsStateWithLifecycle()
    // This scope is cancelled when the block leaves composition, which also cancels any read or
    // remove still running.
    val scope = rememberCoroutineScope()
    // The picked photo is read to bytes (bounded, on IO) and handed to the
    // model; a failed read is logged and reported to the model as unreadable.
    val onPicked: (IncomingContent) -> Unit = remember(scope, logger, photo) {
        { picked: IncomingContent ->
            scope.launch {
                val bytes =
                    try {
                        withContext(Dispatchers.IO) { picked.readBounded() }
                    } catch (cancelled: CancellationException) {
                        // Rethrown so that leaving the screen cancels the read instead of logging
                        // it and marking the pick unreadable.
                        throw cancelled
                    } catch (unreadable: Exception) {
                        logger.warning(
                            "telegram_chat_photo_unreadable",
                            mapOf("reason" to (unreadable::class.simpleName ?: "unreadable")),
                        )
                        null
                    }
                if (bytes == null) {
                    photo.unreadable()
                } else {
                    photo.replace(bytes)
                }
            }
        }
    }
    val openPicker = rememberPhotoPicker(onPicked)
    // A false return means no picker could be launched; log it and report
    // it to the model like an unreadable pick.
    val onPick =
        remember(openPicker, logger, photo) {
            {
                if (!openPicker.launch()) {
                    logger.warning("telegram_chat_photo_picker_unavailable")
                    photo.unreadable()
                }
            }
        }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AvatarStamp(
            content = model.avatar(profile.photo, profile.title, profile.peer),
            size = AvatarSize.Hero,
        )
        // The label reads as adding a photo when the profile has none, and as changing it when one
        // exists.
        LifeOSButton(
            title = text(
                if (profile.photo == null) {
                    StringKeys.telegramChatEditPhoto
                } else {
                    StringKeys.telegramChatEditPhotoChange
                },
            ),
            testId = "telegram-chat-edit-photo",
            onClick = onPick,
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            enabled = !uploading,
        )
        // Removing is offered only when the profile already has a photo.
        if (profile.photo != null) {
            LifeOSButton(
                title = text(StringKeys.telegramChatEditPhotoRemove),
                testId = "telegram-chat-edit-photo-remove",
                onClick = { scope.launch { photo.remove() } },
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
                enabled = !uploading,
            )
        }
        // Shown only while uploading is true; in that state both buttons above are disabled.
        if (uploading) {
            InlineStatus(
                text = text(StringKeys.telegramChatEditPhotoUploading),
                tone = InlineStatusTone.Loading,
            )
        }
    }
}
