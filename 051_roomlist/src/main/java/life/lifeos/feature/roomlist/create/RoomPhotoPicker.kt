/*
 * Shows the room-avatar picker as one tappable circle that opens the device photo picker and hands
 * the pick to RoomPhoto. RoomPhoto.choose gets a reader lambda instead of ready bytes, and the
 * private bytes helper does the bounded read on the IO dispatcher. Input goes one way, with taps,
 * picks and removals going to RoomPhoto. The UI only reads PhotoState's preparing, pending and
 * refusal fields back, and PhotoPreview draws a spinner, the cropped staged image or a group icon
 * from them.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.focusRing
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.stateOverlay
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.rememberDecodedBitmap
import life.lifeos.core.featurekit.device.rememberPhotoPicker
import life.lifeos.core.featurekit.files.IncomingContent
import life.lifeos.core.featurekit.files.readBounded
import life.lifeos.core.strings.StringKeys

/**
 * The room-avatar picker: the whole circle is one photo button. The staged
 * photo shows inside it, the camera badge is its overlay, and a remove text
 * button appears below once a photo is staged.
 */
@Composable
internal fun RoomPhotoPicker(
    photo: RoomPhoto,
    state: PhotoState,
) {
    // The picker callback is not a suspend function, so choose is launched in this
    // composition-bound scope, which is cancelled once the picker leaves composition.
    val scope = rememberCoroutineScope()
    // choose receives a reader, so the bytes are read inside choose rather than in this callback.
    val picker =
        rememberPhotoPicker { picked ->
            scope.launch { photo.choose { picked.bytes() } }
        }
    // This one label is the content description for the whole circle, badge included.
    val label = text(StringKeys.messengerCreateRoomAvatarTitle)
    // The same interaction source feeds focusRing, stateOverlay and clickable, so focus and press
    // visuals follow this circle's clicks; clickable's own indication is null.
    val interaction = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // While state.preparing is true, both the hand cursor and the click are disabled, so no
        // second pick can start. When picker.launch() returns false, pickerUnavailable is called
        // instead.
        Box(
            modifier =
                Modifier
                    .size(Metrics.avatarHero)
                    .focusRing(interaction, CircleShape, Palette.accent)
                    .stateOverlay(interaction, Palette.ink, CircleShape)
                    .handCursor(enabled = !state.preparing)
                    .clickable(
                        interactionSource = interaction,
                        indication = null,
                        enabled = !state.preparing,
                        role = Role.Button,
                        onClick = { if (!picker.launch()) photo.pickerUnavailable() },
                    ).semantics(mergeDescendants = false) { contentDescription = label }
                    .testTag("create-room-photo"),
            contentAlignment = Alignment.TopStart,
        ) {
            // PhotoPreview is drawn first and the badge after it, so the badge sits on top at the
            // bottom-end corner.
            PhotoPreview(state)
            // The badge is the photo button's overlay, not a second tap target.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomEnd)
                        .size(Metrics.avatarMd)
                        .background(Palette.accent, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The badge is sized and laid out inside the circle but is not clickable itself,
                // so any tap on it reaches the circle's clickable.
                LifeOSIcon(
                    IconName.CAMERA,
                    size = Metrics.avatarXs,
                    tint = Palette.onAccent,
                )
            }
        }
        // The remove button shows only while a photo is staged, and clear is passed as a method
        // reference.
        if (state.pending != null) {
            LifeOSButton(
                title = text(StringKeys.messengerCreateRoomAvatarRemove),
                testId = "create-room-photo-clear",
                onClick = photo::clear,
                kind = ButtonKind.Text,
            )
        }
        // refusal is a string key resolved through text(). When it is null, no error line is
        // shown.
        state.refusal?.let { refusal ->
            InlineStatus(
                text = text(refusal),
                modifier = Modifier.testTag("create-room-photo-error"),
                tone = InlineStatusTone.Error,
            )
        }
    }
}

/** The staged photo cropped to the circle, a spinner while preparing, or the fallback icon. */
@Composable
private fun PhotoPreview(state: PhotoState) {
    // The decode is keyed on the staged image's bytes, so with no pending photo the key passed is
    // null.
    val image by rememberDecodedBitmap(state.pending?.image?.bytes)
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(Palette.bgSubtle),
        contentAlignment = Alignment.Center,
    ) {
        // image is a delegated property and cannot be smart-cast, so it is copied into a local for
        // the non-null branch below.
        val shown = image
        when {
            // preparing is checked first, so a spinner replaces a still-staged earlier image while
            // a new pick is read; for example, preparing true with pending set shows the Spinner.
            state.preparing -> Spinner()
            shown != null ->
                Image(
                    bitmap = shown,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            else ->
                LifeOSIcon(
                    IconName.GROUP,
                    size = Metrics.avatarXl,
                    tint = Palette.inkSecondary,
                )
        }
    }
}

/** Raw photo bytes, read off the main thread. */
private suspend fun IncomingContent.bytes(): ByteArray? = withContext(Dispatchers.IO) { readBounded() }
