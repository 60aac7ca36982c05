package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.geometry.Rect

/**
 * Bounds near the host's resting edge that a toast has to stay clear of, one entry
 * per owner.
 *
 * [current] is the dock of the last owner that registered one; reporting again
 * only updates an owner's bounds in place. [obstacleTop] is the highest top edge
 * among all docks and clearances.
 */
@Stable
class ToastDocks {
    /**
     * Owners are matched by reference. List order is registration order, so the last entry is the
     * newest owner.
     */
    private val entries = mutableStateListOf<Pair<Any, Rect>>()
    /**
     * Clearances count toward obstacleTop but never become current. With a dock top of 900 and a
     * clearance top of 820, obstacleTop is 820.
     */
    private val clearances = mutableStateListOf<Pair<Any, Rect>>()

    /**
     * An update keeps its position, so only a new owner changes current. Removing the last owner
     * falls back to the previous one.
     */
    val current: Rect? get() = entries.lastOrNull()?.second

    /** The smallest top of every dock and clearance, or null when none is reported. */
    val obstacleTop: Float? get() = (entries + clearances).minOfOrNull { it.second.top }

    /** Registers or updates the dock bounds of [owner]. */
    fun report(owner: Any, bounds: Rect) = put(entries, owner, bounds)

    /** Registers or updates bounds that [owner] keeps clear without being a dock. */
    fun reportClearance(owner: Any, bounds: Rect) = put(clearances, owner, bounds)

    /** Drops everything [owner] reported; call when the owner leaves the composition. */
    fun remove(owner: Any) { entries.removeAll { it.first === owner }; clearances.removeAll { it.first === owner } }

    private fun put(list: MutableList<Pair<Any, Rect>>, owner: Any, bounds: Rect) {
        val index = list.indexOfFirst { it.first === owner }
        // Writing only on change avoids a state write when the same bounds are reported again.
        if (index < 0) list += owner to bounds else if (list[index].second != bounds) list[index] = owner to bounds
    }
}
