package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable
import androidx.compose.ui.geometry.Offset
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInWindow

/**
 * Bookkeeping for one list's swipe rows — the answer to "which row may be
 * open at a time".
 *
 * Rows in a list are independent [EdgeSwipeState]s; the group keeps at
 * most ONE open row at a time, closing the previously open row when
 * another one opens, and holds the list's origin.
 */
@Stable
class SwipeRowGroup {
    private var open: EdgeSwipeState? = null

    /** The list's origin; zero until set. */
    var origin: Offset = Offset.Zero

    /**
     * [state] settled open. At most one row may sit open, so opening closes
     * whichever other row was open before it.
     */
    fun opened(state: EdgeSwipeState) {
        val displaced = open
        open = state
        // The field is reassigned before closing, so a closed(displaced) call from that close
        // leaves the new row recorded. The identity check stops a re-opened row from closing
        // itself.
        if (displaced !== state) displaced?.close()
    }

    /** [state] settled shut — if it was the open row, forget it. */
    fun closed(state: EdgeSwipeState) {
        // A late report from a row already displaced must not forget the current one.
        if (open === state) open = null
    }

    /** Closes whichever row is open, if any. */
    fun closeOpen() {
        // The field is cleared only when closed is reported.
        open?.close()
    }

    /**
     * True when [point] lands inside the bounds the open row reports;
     * false when no row is open or it reports no bounds.
     */
    fun keepsOpenAt(point: Offset): Boolean {
        val row = open ?: return false
        val bounds = row.bounds?.invoke() ?: return false
        return bounds.contains(point)
    }
}

/** The [SwipeRowGroup] of the nearest enclosing [SwipeRowGroupHost], or null outside one. */
val LocalSwipeRowGroup: ProvidableCompositionLocal<SwipeRowGroup?> = staticCompositionLocalOf { null }

/**
 * Provides one [SwipeRowGroup] to the rows beneath it. Every press is seen first here; a press
 * that the group does not keep open closes the currently open row.
 */
@Composable
fun SwipeRowGroupHost(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Remembered so the rows and the pointerInput key keep one group across recompositions.
    val group = remember { SwipeRowGroup() }
    Box(
        modifier.onPlaced { if (it.attachedUpToRoot()) group.origin = it.positionInWindow() }.pointerInput(group) {
            awaitEachGesture {
                // The Initial pass sees the press before any row. requireUnconsumed = false keeps
                // it from being skipped when already consumed. The press is not consumed here, so
                // rows still receive it.
                val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                // down.position is local to the Box; adding origin puts it in window coordinates,
                // matching the space origin was measured in.
                if (!group.keepsOpenAt(group.origin + down.position)) group.closeOpen()
            }
        },
        contentAlignment = Alignment.TopStart,
    ) { CompositionLocalProvider(LocalSwipeRowGroup provides group) { content() } }
}
