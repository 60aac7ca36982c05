package life.lifeos.core.designsystem

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/** Reduce-motion respecting row enter/exit motion. */
@Composable
fun LazyItemScope.rowMotion(fadesIn: Boolean = true): Modifier =
    if (reduceMotion()) {
        Modifier
    } else {
        Modifier.animateItem(
            fadeInSpec = if (fadesIn) Motion.ease() else null,
            placementSpec = Motion.ease(),
            fadeOutSpec = Motion.ease(),
        )
    }

/**
 * When the backing list changes, pins the list to its first visible item with no
 * offset, but only if the reader hadn't scrolled (anchor item within [top] of the
 * edge, movement idle). Runs in a post-layout SideEffect.
 */
@Composable
fun LazyListState.HoldsTop(vararg content: Any?, top: Int = 0) {
    val state = this
    // Holds the content seen last, so only real changes trigger the check.
    val last = androidx.compose.runtime.remember(state) { arrayOf(content) }
    // content is a new vararg array on every call, so this rebuilds each composition; the check
    // against last[0] decides if anything changed.
    val check = androidx.compose.runtime.remember(last, content, state, top) {
        {
            if (!ListScroll.same(last[0], content)) {
                last[0] = content
                val index = firstVisibleItemIndex
                val offset = firstVisibleItemScrollOffset
                if (ListScroll.atTop(index, offset, isScrollInProgress, top)) {
                    // The default zero offset drops any partial scroll within the anchor item.
                    requestScrollToItem(index)
                }
            }
        }
    }
    androidx.compose.runtime.SideEffect(check)
}

/** Calls [load] each time the visible tail comes near the end of the list. */
@Composable
fun LazyListState.LoadsAhead(key: Any?, enabled: Boolean, load: () -> Unit) {
    // Holds the latest lambda so a new load doesn't restart collection.
    val currentLoad by androidx.compose.runtime.rememberUpdatedState(load)
    androidx.compose.runtime.LaunchedEffect(this, key, enabled) {
        if (!enabled) return@LaunchedEffect
        // distinctUntilChanged then filter fires load once per entry into the near-end zone, not
        // on every scroll frame; a restart on a new key fires again if already near the end.
        androidx.compose.runtime.snapshotFlow {
            val info = layoutInfo
            // -1 when nothing is visible.
            val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: -1
            ListScroll.nearEnd(lastVisible, info.totalItemsCount)
        }.distinctUntilChanged().filter { it }.collect { currentLoad() }
    }
}
