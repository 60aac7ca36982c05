package life.lifeos.core.featurekit

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Grace period after the list comes to rest while a pull is still active, before settling.
 */
private const val UNFINISHED_GESTURE_MILLIS = 300L

/**
 * While [hidden], keeps the list's first item scrolled out of view above the rest. [ArchivePull]
 * takes part in the nested scroll and, once the list comes to rest, settles whether the item is
 * revealed.
 */
@Composable
fun Modifier.hidesArchiveAbove(
  scroll: LazyListState,
  hidden: Boolean
): Modifier {
  // One pull per list state; a different LazyListState gets a fresh pull.
  val pull = remember(scroll) { ArchivePull(scroll) }
  // Pushed after every composition so the pull always sees the current flag.
  SideEffect { pull.hidden = hidden }
  // Keyed on both, so changing either cancels the running collection and starts over.
  LaunchedEffect(scroll, hidden) {
    if (!hidden) return@LaunchedEffect
    // Each time hiding starts, the item counts as not revealed.
    pull.revealed = false
    // Start with the first item scrolled out of view.
    if (scroll.firstVisibleItemIndex == 0 && scroll.canScrollForward) scroll.scrollToItem(1)
    // Act only when scrolling stops. While a pull is active, wait a little in case the gesture is
    // not finished yet.
    snapshotFlow { ArchiveScroll(scroll.isScrollInProgress, scroll.firstVisibleItemIndex, scroll.firstVisibleItemScrollOffset, scroll.canScrollForward) }
      .distinctUntilChanged()
      .collect { sample ->
        if (sample.moving) return@collect
        if (pull.active) delay(UNFINISHED_GESTURE_MILLIS)
        // Re-read the state instead of trusting the collected sample: the list may have started
        // moving again during the delay.
        val now = pull.now()
        if (now.moving) return@collect
        pull.settle(now)
      }
  }
  // Attached whether or not hidden; the pull reads the flag pushed above.
  return nestedScroll(pull)
}
