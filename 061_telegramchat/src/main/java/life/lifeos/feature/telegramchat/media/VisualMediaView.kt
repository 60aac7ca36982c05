/*
 * Draws one Telegram media item as a sized, clipped frame holding its thumbnail image, with either
 * a tap target and play badge or a spoiler cover on top. The image source comes from the
 * LocalChatMedia provider in the composition. The frame size and clip are chosen from the
 * VisualShape. Reveal state is kept per composable and starts over whenever the media's spoiler
 * flag changes, while opening the media is left entirely to the caller.
 */
package life.lifeos.feature.telegramchat.media

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RemoteImage
import life.lifeos.core.designsystem.RemoteImageSource
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.TileShape
import life.lifeos.core.strings.StringKeys

/**
 * Round frames are half of mediaMaxHeight on each side; sticker frames are a third.
 */
private const val ROUND_DIVISOR = 2
private const val STICKER_DIVISOR = 3

/**
 * Renders a visual media reference. It never opens the viewer itself:
 * taps are reported to the owner through [onOpen].
 */
@Composable
fun VisualMediaView(
    media: TelegramMedia,
    shape: VisualShape,
    onOpen: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val spoiler = media.spoiler
    // Keyed on the spoiler flag, so a spoiler item starts hidden and a flag change resets the
    // reveal.
    var revealed by remember(spoiler) { mutableStateOf(!media.spoiler) }
    // The thumb is preferred over the full file; with no LocalChatMedia provider the source is
    // null and only the backdrop shows.
    val source: RemoteImageSource? = LocalChatMedia.current?.image(
        media.thumb ?: media.file,
        LocalMediaRevision.current,
    )
    // The frame size is applied before the caller's modifier, and the clip comes before the
    // background, so the backdrop and all layers inside take the circle or tile shape.
    Box(
        modifier = frameOf(media, shape)
            .then(modifier)
            .clip(clipOf(shape))
            .background(if (shape == VisualShape.Sticker) Palette.canvas else Palette.mediaBackdrop),
        contentAlignment = Alignment.Center,
    ) {
        if (source != null) {
            RemoteImage(source = source, modifier = Modifier.fillMaxSize(), contentDescription = media.emoji) {}
        }
        if (revealed) {
            // Remembered per onOpen so the clickable gets a stable lambda; with a null onOpen the
            // target is disabled, giving no ripple and no call.
            val open = remember<() -> Unit>(onOpen) { { onOpen?.invoke() } }
            Box(
                Modifier
                    .fillMaxSize()
                    .clickable(enabled = onOpen != null, role = Role.Button, onClick = open)
                    .testTag("telegram-media-open"),
            )
            PlayBadge(media)
        } else {
            // Setting revealed to true swaps the cover for the tap target on the next composition,
            // so one tap reveals and a second tap opens.
            SpoilerCover(onReveal = remember(revealed) { { revealed = true } })
        }
    }
}

/**
 * Fit fixes the width to the bubble maximum, caps the height and keeps the media's aspect ratio;
 * Tile only forces a square, so its width comes from the caller or parent.
 */
private fun frameOf(media: TelegramMedia, shape: VisualShape): Modifier =
    when (shape) {
        VisualShape.Fit -> Modifier
            .width(Metrics.bubbleMaxWidth)
            .heightIn(max = LayoutMetrics.mediaMaxHeight)
            .aspectRatio(MediaFormat.aspect(media))
        VisualShape.Tile -> Modifier.aspectRatio(1f)
        VisualShape.Round -> Modifier.size(LayoutMetrics.mediaMaxHeight / ROUND_DIVISOR)
        VisualShape.Sticker -> Modifier.size(LayoutMetrics.mediaMaxHeight / STICKER_DIVISOR)
    }

/**
 * Only Round is circular; every other shape uses the tile corners.
 */
private fun clipOf(shape: VisualShape): Shape =
    if (shape == VisualShape.Round) CircleShape else TileShape

@Composable
private fun PlayBadge(media: TelegramMedia) {
    // The badge is drawn only for video, animation and round video; every other kind returns
    // without drawing anything.
    val moving = media.kind == TelegramMediaKind.Video ||
        media.kind == TelegramMediaKind.Animation ||
        media.kind == TelegramMediaKind.RoundVideo
    if (!moving) {
        return
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(LayoutMetrics.mediaPlaySize)
                .background(Palette.scrim, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            LifeOSIcon(IconName.PLAY, tint = Palette.panelInk)
        }
        // The duration chip appears only when a duration is known, in the top-left corner; the
        // outer padding sets it in from the corner and the inner horizontal padding spaces the
        // text inside the scrim.
        media.duration?.let { seconds ->
            LifeOSText(
                text = MediaFormat.clock(seconds),
                style = TextStyle.Caption,
                color = Palette.panelInk,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(Spacing.step2)
                    .background(Palette.scrim, TileShape)
                    .padding(horizontal = Spacing.step2),
            )
        }
    }
}

@Composable
private fun SpoilerCover(onReveal: () -> Unit) {
    // The cover fills the whole frame, and while it shows the open target is not composed, so
    // onOpen cannot fire before the item is revealed.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.shade)
            .clickable(role = Role.Button, onClick = onReveal)
            .testTag("telegram-media-spoiler"),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSIcon(IconName.EYE, tint = Palette.panelInk)
        LifeOSText(
            text = text(StringKeys.telegramChatMediaSpoiler),
            style = TextStyle.Caption,
            color = Palette.panelInk,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(Spacing.step2),
        )
    }
}
