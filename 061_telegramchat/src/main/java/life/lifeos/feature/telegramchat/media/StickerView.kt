package life.lifeos.feature.telegramchat.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TileShape

/**
 * The sticker flavor of a message. Three outcomes, all behind the same
 * [VisualMediaView] frame:
 *
 *  * a static sticker renders as the plain [VisualMediaView] tile;
 *  * an animated TGS sticker, once its composition is ready, renders on top of
 *    that same tile via [StickerLottie];
 *  * an animated sticker whose animation failed keeps the still tile and adds
 *    one "still frame" note.
 */
@Composable
fun StickerView(media: TelegramMedia, messageId: Long, onOpen: (() -> Unit)?) {
    StickerFrame(
        media = media,
        shown = StickerShown(rememberStickerAnimation(media), messageId),
        onOpen = onOpen,
    )
}

/**
 * Stacks an animated TGS sticker over the [VisualMediaView] tile, plus the
 * failure note, as decided by [StickerShown].
 */
@Composable
internal fun StickerFrame(
    media: TelegramMedia,
    shown: StickerShown,
    onOpen: (() -> Unit)?,
) {
    // The tile and the animation share one box; the only extra child is the failure note.
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.Start,
    ) {
        // VisualMediaView is the first child, so it draws beneath the animation, and
        // matchParentSize gives the animation exactly the tile's bounds rather than its own size.
        Box(contentAlignment = Alignment.TopStart) {
            // This is composed in every state, including Ready, so the tile always sets the box
            // size and stays visible underneath the animation.
            VisualMediaView(
                media = media,
                shape = VisualShape.Sticker,
                onOpen = onOpen,
            )
            // The animation paints over that same tile once it is ready.
            (shown.animation as? StickerAnimation.Ready)?.let { ready ->
                StickerLottie(
                    composition = ready.composition,
                    playing = shown.playing,
                    modifier = Modifier.matchParentSize().clip(TileShape),
                )
            }
        }
        // An animated sticker that could not play keeps its still tile and gets one note.
        if (shown.animation == StickerAnimation.Failed && TgsSticker.isTgs(media.mime)) {
            // The TGS MIME check means a Failed state on a non-TGS sticker shows only the still
            // tile, with no note.
            StillFrameNote(shown.messageId)
        }
    }
}
