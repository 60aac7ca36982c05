package life.lifeos.feature.telegramchat.media

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import life.lifeos.core.artifacts.ZoomEvents
import life.lifeos.core.artifacts.ZoomableImage
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.Spinner
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.ToastHost
import life.lifeos.core.designsystem.exposeTestTags
import life.lifeos.core.designsystem.fullScreenDialogProperties
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramchat.logic.MediaSurface

private const val WEBM: String = "video/webm"

/**
 * The chat media viewer: a full-screen dialog that pages through [items], opened at
 * page [start] (clamped to the list). When a toast center is available, the stage is
 * hosted inside a toast host.
 */
@Composable
internal fun MediaViewerView(items: List<ViewedMedia>, start: Int, onClose: () -> Unit) {
    // The list must not be empty, because with no items lastIndex is -1 and coerceIn rejects that
    // range. With 3 items, a start of 7 opens page 2 and a start of -1 opens page 0.
    val pager = rememberPagerState(initialPage = start.coerceIn(0, items.lastIndex)) { items.size }
    val toasts = LocalToastCenter.current
    Dialog(onDismissRequest = onClose, properties = fullScreenDialogProperties()) {
        val stage =
            Modifier
                .fillMaxSize()
                .background(Palette.canvasInverse)
                .exposeTestTags()
                .testTag("telegram-media-viewer")
        // The stage modifier goes on the toast host when there is one, so the background and test
        // tag are applied once and the viewer just fills the host.
        if (toasts == null) {
            ViewerStage(items, pager, stage, onClose)
        } else {
            ToastHost(toasts, stage) { ViewerStage(items, pager, Modifier.fillMaxSize(), onClose) }
        }
    }
}

/**
 * The viewer body: a [HorizontalPager] over [items], the close action, and the
 * actions menu of the page currently on screen.
 */
@Composable
internal fun ViewerStage(items: List<ViewedMedia>, pager: PagerState, modifier: Modifier, onClose: () -> Unit) {
    val chatMedia = LocalChatMedia.current
    // While the current page is zoomed, swiping is disabled so the gestures go to the
    // image. Only the current page updates this flag.
    var zoomed by remember { mutableStateOf(false) }
    Box(modifier) {
        val inset = Modifier.safeDrawingPadding().padding(Spacing.step4)
        HorizontalPager(
            pager,
            modifier = Modifier.fillMaxSize(),
            userScrollEnabled = !zoomed,
        ) { page ->
            val mediaRef = items[page].media
            // The pager also composes pages beside the current one, so this separates the page on
            // screen from those being prepared.
            val visible = pager.currentPage == page
            // Without a bound media source no page is rendered.
            val binding = chatMedia ?: return@HorizontalPager
            // The revision is provided per message so that PhotoPage can pass it with the image
            // lookup.
            CompositionLocalProvider(LocalMediaRevision provides items[page].message.mediaRevision) {
                when {
                    // TGS stickers are matched first. Other non-webm stickers fall through to the
                    // photo branch, and webm stickers play as video.
                    mediaRef.kind == TelegramMediaKind.Sticker && TgsSticker.isTgs(mediaRef.mime) -> {
                        // This is keyed on visible so the callback is rebuilt when the page
                        // becomes or stops being current. Off-screen pages can then never change
                        // the shared zoom flag.
                        val setZoomed =
                            remember(visible) { { isZoomed: Boolean -> if (visible) zoomed = isZoomed } }
                        StickerPage(binding, mediaRef, setZoomed)
                    }
                    // Everything that is not a photo plays as video, except stickers that
                    // are not webm.
                    mediaRef.kind != TelegramMediaKind.Photo &&
                        (mediaRef.kind != TelegramMediaKind.Sticker || mediaRef.mime == WEBM) ->
                        VideoPage(binding, mediaRef, visible)
                    else -> {
                        val setZoomed =
                            remember(visible) { { isZoomed: Boolean -> if (visible) zoomed = isZoomed } }
                        PhotoPage(binding, mediaRef, setZoomed)
                    }
                }
            }
        }
        IconButton(
            icon = IconName.CLOSE,
            label = text(StringKeys.commonBack),
            testId = "telegram-media-viewer-close",
            onClick = onClose,
            modifier = Modifier.align(Alignment.TopStart).then(inset),
            tint = Palette.inkInverse,
        )
        // Actions for the page currently on screen.
        items.getOrNull(pager.currentPage)?.let { shown ->
            Box(Modifier.align(Alignment.TopEnd).then(inset)) {
                // The menu follows currentPage, so it changes as soon as the pager settles on
                // another page.
                MediaActionsMenu(shown.message, shown.media, MediaSurface.Viewer, Palette.inkInverse, onClose)
            }
        }
    }
}

/**
 * An animated sticker page: a spinner while the animation loads, the animation once
 * ready, and the photo page as the fallback when loading fails.
 */
@Composable
private fun StickerPage(chatMedia: ChatMedia, mediaRef: TelegramMedia, onZoomChanged: (Boolean) -> Unit) {
    when (val animation = rememberStickerAnimation(mediaRef)) {
        StickerAnimation.Loading ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Spinner()
            }
        is StickerAnimation.Ready ->
            Box(
                Modifier.fillMaxSize().padding(Spacing.step6).testTag("telegram-sticker-page"),
                contentAlignment = Alignment.Center,
            ) {
                StickerLottie(animation.composition, true, Modifier.fillMaxWidth().aspectRatio(1f))
            }
        // For a TGS sticker PhotoPage picks the thumbnail, so a failed animation still shows a
        // still image.
        StickerAnimation.Failed -> PhotoPage(chatMedia, mediaRef, onZoomChanged)
    }
}

/**
 * A zoomable photo page. For TGS stickers only the thumbnail is shown; otherwise the
 * file, falling back to the thumbnail. When no image can be resolved, an "unavailable"
 * text is shown instead. The label is the emoji, else a generic photo label.
 */
@Composable
private fun PhotoPage(chatMedia: ChatMedia, mediaRef: TelegramMedia, onZoomChanged: (Boolean) -> Unit) {
    // The elvis applies only to the else branch. A TGS sticker uses thumb even when file is set,
    // while other media use file, or thumb when file is null.
    val ref = if (TgsSticker.isTgs(mediaRef.mime)) mediaRef.thumb else mediaRef.file ?: mediaRef.thumb
    val revision = LocalMediaRevision.current
    val image = chatMedia.image(ref, revision)
    if (image == null) {
        LifeOSText(
            text(StringKeys.errorsTelegramMediaUnavailable),
            TextStyle.Body,
            Modifier.fillMaxSize().padding(Spacing.step6),
            color = Palette.inkInverse,
        )
        return
    }
    ZoomableImage(
        image,
        description = mediaRef.emoji ?: text(StringKeys.telegramMediaPhoto),
        events = ZoomEvents(onZoomChanged),
    )
}
