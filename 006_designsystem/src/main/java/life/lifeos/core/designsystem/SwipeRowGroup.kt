package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable
import androidx.compose.ui.geometry.Offset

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
