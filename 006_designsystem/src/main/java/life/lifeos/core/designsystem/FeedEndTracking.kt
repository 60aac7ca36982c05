package life.lifeos.core.designsystem

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.flow.filterNotNull

// Compose glue around the feed-end model (`FeedEnd` and its rules): this file
// only wires those decisions to a `LazyListState`.

/**
 * A frame of this lazy list's layout read out for [FeedDistance], with the
 * measured sizes of the visible items.
 */
fun LazyListState.feedFrame(): FeedFrame {
    val info = layoutInfo
    return FeedFrame(
        firstIndex = firstVisibleItemIndex,
        firstOffset = firstVisibleItemScrollOffset,
        spacing = info.mainAxisItemSpacing,
        visible = info.visibleItemsInfo.map { FeedItemSize(it.index, it.key, it.size) },
    )
}

/**
 * The list's distance to its end in dp, or null when it cannot be derived.
 *
 * The measurement is capped at two reveal bands' worth of pixels.
 */
fun FeedDistance.dp(state: LazyListState, density: Density, keyAt: (Int) -> Any?): Double? {
    // For example, reveal 40 at density 2.5 caps the measurement at 200 px.
    val capPx = limits.reveal * 2.0 * density.density
    return pixels(state.feedFrame(), keyAt, capPx)?.div(density.density)
}

/**
 * The feed's [FeedEnd] position, moved by the list's measured distance to its
 * end whenever that distance can be derived. Starts from the first visible
 * item. See [FeedEnd].
 */
@Composable
fun rememberFeedEnd(
    state: LazyListState,
    keyAt: (Int) -> Any?,
    limits: FeedEndLimits = FeedEndLimits.Default,
): State<FeedEnd> {
    // A new state starts over from its own first visible item.
    val feedEnd = remember(state) { mutableStateOf(FeedEnd.before(state.firstVisibleItemIndex)) }
    val density = LocalDensity.current
    // The effect below outlives recompositions, so it reads the latest keyAt through this state
    // instead of restarting.
    val keysNow by rememberUpdatedState(keyAt)
    // Restarts on a new limits or density, so the cap and the px-to-dp conversion follow them.
    LaunchedEffect(state, limits, density) {
        val distance = FeedDistance(limits)
        // A null distance is dropped, so the last position holds instead of being reset.
        snapshotFlow { distance.dp(state, density, keysNow) }
            .filterNotNull()
            .collect { dp -> feedEnd.value = feedEnd.value.moved(dp, limits) }
    }
    return feedEnd
}

/**
 * Keeps a feed at its end as new tail content arrives. [FeedArrivals] is the
 * rule: the list is either pinned to [FeedTail.endIndex] with
 * `requestScrollToItem`, handed to [onJump] on a [FeedArrival.Jump], or left
 * where it is.
 */
@Composable
fun LazyListState.FollowsEnd(tail: FeedTail, onJump: () -> Unit) {
    // The keys last seen, held in a box: committed even while a scroll is in
    // progress, so an arrival is reported only once, and null before the first
    // composition.
    val previous = remember(this) { arrayOfNulls<List<Any>>(1) }
    SideEffect {
        val arrived = tail.arrivedAfter(previous[0])
        // Keys are kept only when non-empty, so an empty tail never clears them and the next
        // arrival is still compared with the last real keys.
        if (tail.keys.isNotEmpty()) previous[0] = tail.keys
        when (FeedArrivals.of(arrived, tail, isScrollInProgress)) {
            FeedArrival.Pin -> requestScrollToItem(tail.endIndex)
            FeedArrival.Jump -> onJump()
            FeedArrival.Stay -> Unit
        }
    }
}

/**
 * Scrolls the feed to its END - index 0 in a reversed feed.
 *
 * Without animation it snaps there. Animated, it first jumps to the
 * [FeedJump] landing index, if there is one, and then animates the rest of
 * the way.
 */
suspend fun LazyListState.jumpToFeedEnd(animated: Boolean = true) {
    if (!animated) {
        scrollToItem(0)
        return
    }
    // The jump shortens the animated distance; with no landing index the whole way is animated.
    FeedJump.landing(firstVisibleItemIndex)?.let { scrollToItem(it) }
    animateScrollToItem(0)
}
