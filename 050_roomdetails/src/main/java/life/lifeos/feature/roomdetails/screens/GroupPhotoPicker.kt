/*
 * Lets the user pick a group photo and previews the photo staged in the draft. GroupPhotoPicker
 * connects a platform photo picker to the model: picked content is read on the IO dispatcher, then
 * its bytes are staged or a short reason code is passed to rejectPhoto. A picker that fails to
 * launch is rejected the same way. The circular avatar and the text button share one launch
 * lambda, and the remove button appears only when model.hasPhoto(room) is true. GroupPhoto draws
 * the preview: a decoded staged replacement, initials after a staged removal, or the room's
 * current avatar.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.foundation.shape.CircleShape

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.focusRing
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.stateOverlay
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.rememberDecodedBitmap
import life.lifeos.core.featurekit.device.rememberPhotoPicker
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.featurekit.files.readBounded
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.GroupSettingsModel
import life.lifeos.feature.roomdetails.rules.GroupSettingsDraft

/**
 * The group-photo picker and preview. [GroupSettingsModel.stagePhoto] sees
 * only the picked `ByteArray`.
 */
@Composable
fun GroupPhotoPicker(
    model: GroupSettingsModel,
    draft: GroupSettingsDraft,
    room: RoomInfo,
    action: StringKey = StringKeys.chatRoomAvatarChoose,
) {
    val scope = rememberCoroutineScope()
    val chooseLabel = text(action)
    // Keyed on scope and model, so rememberPhotoPicker gets the same callback across
    // recompositions and a new one only when either key changes.
    val onReceive: (IncomingContent) -> Unit = remember(scope, model) {
        { transfer: IncomingContent ->
            scope.launch {
                // The try expression either yields the read result or ends the coroutine through
                // the catch branches, so the code below runs only after a successful read.
                val bytes = try {
                    withContext(Dispatchers.IO) {
                        // Reading runs on Dispatchers.IO, keeping content access off the main
                        // thread that runs composition.
                        transfer.readBounded()
                    }
                } catch (cancellation: CancellationException) {
                    // Cooperative cancellation is not a user-visible picker
                    // failure.
                    throw cancellation
                } catch (unreadable: Exception) {
                    // No platform URI/path is retained: only the safe class.
                    model.rejectPhoto(unreadable::class.simpleName ?: "unreadable")
                    // Returns from this coroutine only, so stagePhoto and the null check below are
                    // skipped after a failed read.
                    return@launch
                }
                // A null read result gets its own reason code, separate from the exception class
                // names used above.
                if (bytes == null) model.rejectPhoto("empty_transfer")
                else model.stagePhoto(bytes)
            }
        }
    }
    val picker = rememberPhotoPicker(onReceive)
    // Keyed on picker and model, so the avatar and the button receive one stable click lambda. If
    // picker.launch() returns false, the attempt is reported as "picker_unavailable".
    val launch = remember(picker, model) {
        { if (!picker.launch()) model.rejectPhoto("picker_unavailable") }
    }

    // Shared by focusRing, stateOverlay and clickable, so the ring and overlay follow the avatar's
    // own focus and press states. The indication is null because stateOverlay draws the feedback.
    val interaction = remember { MutableInteractionSource() }
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // With mergeDescendants false, this box's content description is the choose label.
        Box(
            Modifier
                .focusRing(interaction, CircleShape, Palette.accent)
                .stateOverlay(interaction, Palette.ink, CircleShape)
                .handCursor()
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    role = Role.Button,
                    onClick = launch,
                )
                .semantics(mergeDescendants = false) { contentDescription = chooseLabel }
                .testTag("room-avatar-file"),
        ) {
            GroupPhoto(draft, room)
        }

        // Offers the same launch as tapping the avatar, with the same label.
        LifeOSButton(
            title = chooseLabel,
            onClick = launch,
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            testId = "group-settings-photo-change",
        )
        // A removal is offered only when the model reports a photo for this room.
        if (model.hasPhoto(room)) {
            LifeOSButton(
                title = text(StringKeys.conversationGroupSettingsRemovePhoto),
                onClick = model::stagePhotoRemoval,
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
                testId = "group-settings-photo-remove",
            )
        }
    }
}

@Composable
private fun GroupPhoto(draft: GroupSettingsDraft, room: RoomInfo) {
    // Only a staged Replace supplies bytes. Whenever no bitmap is available, the AvatarStamp
    // branch below is drawn instead.
    val bytes = (draft.photo as? GroupSettingsDraft.Photo.Replace)?.image?.bytes
    val bitmap = rememberDecodedBitmap(bytes).value
    if (bitmap != null) {
        Image(
            bitmap = bitmap,
            contentDescription = null,
            modifier = Modifier
                .size(Metrics.avatarHero)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
    } else {
        // A blank draft title falls back to the room title.
        val title = draft.title.trim().ifEmpty { room.title }
        // A staged Remove previews initials built from the title and room.id before anything is
        // saved. For example, a draft title of "  " trims to empty, so room.title is used. Any
        // other state shows room.avatarContent.
        val content = if (draft.photo == GroupSettingsDraft.Photo.Remove) {
            AvatarContent.Initials(title, room.id)
        } else {
            room.avatarContent
        }
        AvatarStamp(content, size = AvatarSize.Hero)
    }
}
