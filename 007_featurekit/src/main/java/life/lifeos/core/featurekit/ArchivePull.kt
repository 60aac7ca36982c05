package life.lifeos.core.featurekit

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * A [NestedScrollConnection] for a chat list whose first item is an archive row. While the archive
 * is hidden, user scrolling cannot carry the list past the first chat onto the archive row except
 * by a pull started near the top, and once the pull ends the list is settled either onto the
 * archive row or past it onto the first chat.
 *
 * The [LazyListState] belongs to the caller and is passed in.
 */
class ArchivePull(private val scroll: LazyListState) : NestedScrollConnection {

  /** Whether the archive row is hidden; while false this connection consumes nothing. */
  var hidden = false

  /** Whether the last settle left the archive row in view. */
  var revealed = false

  /** A pull is in progress, from its first user scroll until it is settled. */
  var active = false
    private set

  private var dragging = false
  private var touched = false
  private var fromTop = false
  private var refreshes = false

  /**
   * While hidden, consumes the part of a downward scroll that would carry the list past the first
   * chat onto the archive row, unless the pull started at the top.
   */
  @Suppress("detekt.ReturnCount")
  override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
    if (!hidden) return Offset.Zero

    // Only user input starts a pull.
    if (source == NestedScrollSource.UserInput && !dragging) begin()

    // Any scroll seen while hidden marks the pull as moved.
    touched = true
    if (fromTop) return Offset.Zero
    if (available.y <= 0f) return Offset.Zero

    // Whatever goes beyond the estimated distance to the first chat is kept from the list.
    val floor = (available.y - distanceToFirstChat()).coerceAtLeast(0f)
    // Only the excess is kept from the list. For example, 50 available against 30 of distance
    // consumes 20, so the list stops at the first chat.
    return Offset(0f, floor)
  }

  /**
   * While hidden, consumes leftover downward user scroll, except when the pull began with the
   * archive row fully in view.
   */
  @Suppress("detekt.ReturnCount")
  override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
    if (!hidden) return Offset.Zero
    if (source != NestedScrollSource.UserInput) return Offset.Zero
    if (available.y <= 0f) return Offset.Zero

    if (refreshes) return Offset.Zero
    return Offset(0f, available.y)
  }

  /**
   * Clearing dragging here is what lets onPostFling settle the pull.
   */
  override suspend fun onPreFling(available: Velocity): Velocity {
    // A fling ends the drag.
    dragging = false
    return Velocity.Zero
  }

  @Suppress("detekt.ReturnCount")
  override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
    if (!hidden) return Velocity.Zero
    // Settle only a pull whose drag has ended.
    if (!active || dragging) return Velocity.Zero
    settle(now())
    return Velocity.Zero
  }

  /** Starts a pull, recording where the list was grabbed. */
  @Suppress("detekt.NestedBlockDepth")
  private fun begin() {
    dragging = true
    active = true
    val head = scroll.firstVisibleItemIndex
    val offset = scroll.firstVisibleItemScrollOffset

    // Grabbed below the archive row, so it is no longer in view.
    if (head > 0) revealed = false

    // Grabbed on the archive row, or exactly at the top of the first chat.
    fromTop = head == 0 || head == 1 && offset == 0

    // Grabbed with the archive row fully in view.
    val needsSettle = head == 0 && offset == 0
    // Only then does onPostScroll let leftover downward scroll pass on.
    refreshes = needsSettle
  }

  /**
   * Estimated distance from the current position back to the top of the first chat (item 1),
   * using the median height of the visible items.
   */
  private fun distanceToFirstChat(): Float {
    val head = scroll.firstVisibleItemIndex
    if (head == 0) return 0f

    val measured = scroll.layoutInfo.visibleItemsInfo
      .map { it.size }
      .filter { it > 0 }
      .sorted()
    // With an even count this takes the upper of the two middle sizes. With no measured items the
    // height falls back to 0, leaving only the scroll offset.
    val mid = measured.size / 2
    val average = if (mid in measured.indices) measured[mid] else 0
    // Counts the first chat as starting right after item 0. For example, head 3, offset 40 and a
    // middle height of 100 give 40 + 2 × 100 = 240.
    return (scroll.firstVisibleItemScrollOffset + (head - 1) * average).toFloat()
  }

  /** A snapshot of the list's current scroll state. */
  fun now(): ArchiveScroll = ArchiveScroll(
    scroll.isScrollInProgress,
    scroll.firstVisibleItemIndex,
    scroll.firstVisibleItemScrollOffset,
    scroll.canScrollForward,
  )

  /**
   * Ends the pull and settles the list either onto the archive row or past it onto the first
   * chat, depending on where the pull started and how far the archive row is showing.
   */
  suspend fun settle(at: ArchiveScroll) {
    // These are read before the reset below clears them for the next pull.
    val pulling = fromTop
    val anchored = touched
    active = false
    dragging = false
    touched = false
    fromTop = false
    refreshes = false

    // Half the height of the first visible item decides which way the list snaps.
    val stub = scroll.layoutInfo.visibleItemsInfo.firstOrNull()?.size ?: 0
    // With item 0 first in view, an offset below half its height means at least half the archive
    // row shows. For example, a height of 120 gives 60.
    val reached = stub / 2

    when {
      // Already past the archive row.
      at.index >= 1 -> revealed = false
      // Nothing to scroll, or the archive row is already fully in view.
      !at.scrollable -> {}
      revealed && at.offset == 0 -> {}
      // A pull from the top that shows at least half the archive row opens it fully.
      pulling && at.offset < reached -> {
        revealed = true
        // At offset 0 the archive row is already fully shown, so no scroll is needed.
        if (at.offset > 0) settleOn(index = 0, animated = true)
      }
      // Otherwise the archive row is scrolled away again.
      else -> {
        revealed = false
        // The scroll is animated only if the pull actually moved; otherwise the list jumps there.
        settleOn(index = 1, animated = anchored)
      }
    }
  }

  private suspend fun settleOn(index: Int, animated: Boolean) {
    try {
      if (animated) scroll.animateScrollToItem(index) else scroll.scrollToItem(index)
    } catch (e: CancellationException) {
      // An interrupted scroll is ignored unless this coroutine itself was cancelled.
      currentCoroutineContext().ensureActive()
    }
  }
}
