package life.lifeos.core.designsystem

import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Whether this node and every ancestor are still attached ([LayoutCoordinates.isAttached]).
 *
 * The walk is **non-throwing**, so callers can gate before any window-relative query.
 */
public fun LayoutCoordinates.attachedUpToRoot(): Boolean {
    var current: LayoutCoordinates? = this
    while (current != null) {
        // A single detached ancestor returns false; the walk stops at the root, whose parent is
        // null.
        if (!current.isAttached) return false
        current = current.parentLayoutCoordinates
    }
    return true
}
