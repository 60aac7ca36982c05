package life.lifeos.feature.artifactviewer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.Motion
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TypeScale
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The arrow keys page the viewer. A pure function of the page, the count and the key.
 */
object MediaPaging {
    /** Which neighbour [key] pages to, from [page] in a set of [count]; null when it
     *  would run off either end, or isn't a paging key at all. */
    fun step(page: Int, count: Int, key: Key): Int? = when (key) {
        // Neither end wraps: page 0 left and page count - 1 right both give null.
        Key.DirectionLeft -> (page - 1).takeIf { it >= 0 }
        Key.DirectionRight -> (page + 1).takeIf { it < count }
        else -> null
    }
}

/**
 * Keyboard paging for the media viewer: on key down, [MediaPaging.step] picks the target page and
 * the pager animates to it; keys without a target are left unhandled.
 */
internal fun Modifier.mediaPagingKeys(pager: PagerState, scope: CoroutineScope): Modifier =
    onPreviewKeyEvent { event ->
        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        // A null from step means no page to go to, so returning false lets the key event reach
        // other handlers instead of being consumed.
        val target = MediaPaging.step(pager.currentPage, pager.pageCount, event.key) ?: return@onPreviewKeyEvent false
        // The scroll runs in the coroutine, so the handler returns at once and consumes the key.
        scope.launch { pager.animateScrollToPage(target) }
        true
    }

/**
 * Previous / next paging arrows, shown while [visible] and not at [TypeScale.Base].
 */
@Composable
internal fun BoxScope.MediaArrows(pager: PagerState, visible: Boolean) {
    if (LifeOSTheme.typeScale == TypeScale.Base) return
    // Clicks launch their scroll here, so a scroll still running is cancelled when these arrows
    // leave composition.
    val scope = rememberCoroutineScope()
    val showPrevious = visible && pager.currentPage > 0
    // Each arrow hides at its end of the pager: with 3 pages, next shows on pages 0 and 1 but not
    // 2. With 0 or 1 pages neither arrow shows.
    val showNext = visible && pager.currentPage < pager.pageCount - 1
    AnimatedVisibility(
        visible = showPrevious,
        modifier = Modifier
            .align(Alignment.CenterStart)
            .padding(start = Spacing.step5),
        enter = fadeIn(Motion.ease()),
        exit = fadeOut(Motion.ease()),
    ) {
        // The target comes from the current page at click time, not from when the arrows were last
        // composed.
        IconButton(
            icon = IconName.CHEVRON_BACKWARD,
            label = text(StringKeys.nativeMediaViewerPreviousFile),
            testId = "media-viewer-previous",
            onClick = {
                scope.launch { pager.animateScrollToPage(pager.currentPage - 1) }
            },
            kind = IconButtonKind.Glass,
        )
    }
    AnimatedVisibility(
        visible = showNext,
        modifier = Modifier
            .align(Alignment.CenterEnd)
            .padding(end = Spacing.step5),
        enter = fadeIn(Motion.ease()),
        exit = fadeOut(Motion.ease()),
    ) {
        IconButton(
            icon = IconName.CHEVRON_RIGHT,
            label = text(StringKeys.nativeMediaViewerNextFile),
            testId = "media-viewer-next",
            onClick = {
                scope.launch { pager.animateScrollToPage(pager.currentPage + 1) }
            },
            kind = IconButtonKind.Glass,
        )
    }
}
