/*
 * Shows a list of pictures in a fullscreen dialog. A single zoomed flag links the pages to the
 * pager: each image reports zoom changes, and the pager reads the flag to lock swiping. The
 * counter and caption are read from the pager's current page, so they follow every swipe. The
 * dialog's dismiss request and the close button both call the same onClose.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.exposeTestTags
import life.lifeos.core.designsystem.fullScreenDialogProperties
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Fullscreen picture viewer: horizontal pager, a close button, a 1-based
 * counter and the caption. Zooming is handled by `ZoomableImage`; paging is
 * disabled while the current page is zoomed.
 */
@Composable
fun UiPictureViewer(pages: List<UiPicturePage>, start: Int, onClose: () -> Unit) {
    // Pages must not be empty: with none, lastIndex is -1 and coerceIn throws because the range
    // 0..-1 is empty. For example, start 7 with 3 pages opens index 2.
    val initialPage = start.coerceIn(0, pages.lastIndex)
    // The page count is read through a lambda, so the pager follows the current size of pages.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { pages.size })
    // One flag is shared by all pages and survives recomposition. It starts false, so swiping is
    // allowed on open.
    var zoomed by remember { mutableStateOf(false) }
    Dialog(onDismissRequest = onClose, properties = fullScreenDialogProperties()) {
        // Shared by the overlay controls: it keeps them clear of system bars and cutouts, then
        // adds step4 of spacing.
        val chromeModifier = Modifier.safeDrawingPadding().padding(Spacing.step4)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Palette.canvasInverse)
                .exposeTestTags()
                .testTag("ui-tree-picture-viewer"),
            contentAlignment = Alignment.TopStart,
        ) {
            // The pager is placed first, so the button, counter and caption that follow are drawn
            // above it in the Box.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                userScrollEnabled = !zoomed,
            ) { page ->
                val isCurrent = pagerState.currentPage == page
                // Only the page that was current when composed updates the flag. A neighbouring
                // page that changes its zoom off-screen cannot lock or unlock swiping.
                ZoomableImage(
                    source = pages[page].source,
                    description = pages[page].image.alt,
                    events = ZoomEvents(onZoomChange = { if (isCurrent) zoomed = it }),
                )
            }
            IconButton(
                icon = IconName.CLOSE,
                label = text(StringKeys.commonClose),
                testId = "ui-tree-picture-viewer-close",
                onClick = onClose,
                modifier = Modifier.align(Alignment.TopStart).then(chromeModifier),
                tint = Palette.inkInverse,
            )
            // Index 0 of 3 pages reads as index 1, count 3.
            if (pages.size > 1) {
                LifeOSText(
                    text(StringKeys.nativeMediaViewerCounter, mapOf("index" to pagerState.currentPage + 1, "count" to pages.size)),
                    TextStyle.TitleS,
                    modifier = Modifier.align(Alignment.TopCenter).then(chromeModifier)
                        .testTag("ui-tree-picture-viewer-counter"),
                    color = Palette.inkInverse,
                )
            }
            // getOrNull skips the caption when the current page is outside the list. A null
            // caption draws nothing.
            pages.getOrNull(pagerState.currentPage)?.image?.caption?.let { caption ->
                LifeOSText(
                    caption,
                    TextStyle.Body,
                    modifier = Modifier.align(Alignment.BottomStart).then(chromeModifier)
                        .testTag("ui-tree-picture-viewer-caption"),
                    color = Palette.inkInverse,
                )
            }
        }
    }
}
