package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.toSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * Bottom edge of a route's bottom UI group — the thing a pinned header fades in behind as it
 * scrolls away.
 *
 * Collects the root-space bounds of the composables that report into it and exposes the bottom of
 * their chain relative to an anchor, as snapshot state so readers follow changes.
 */
@Stable
class HeaderEdge {
    /**
     * The root is kept so bounds from different roots are never compared in one coordinate space.
     */
    private data class Placed(val bounds: Rect, val window: LayoutCoordinates)

    private val parts = mutableStateMapOf<Any, Placed>()

    // Snapshot state, so readers of `bottom()` observe anchor changes.
    private var origin by mutableFloatStateOf(0f)
    /**
     * Null until anchored, so no part matches and bottom() returns null.
     */
    private var window by mutableStateOf<LayoutCoordinates?>(null)

    /**
     * Sets the reference parts are measured from: the root these coordinates belong to and their
     * vertical position in it. Ignored while the coordinates are not attached up to the root.
     */
    fun anchor(coordinates: LayoutCoordinates) {
        if (!coordinates.attachedUpToRoot()) return
        window = coordinates.findRootCoordinates()
        origin = coordinates.positionInRoot().y
    }

    /** The edge in anchor space, or null when no part of the anchor's tree lies below it. */
    fun bottom(slack: Float): Float? {
        // Root identity is compared by reference.
        val own = parts.values
            // Only parts reported from the anchor's tree.
            .filter { it.window === window }
            .map { it.bounds.translate(0f, -origin) }
            // Only parts reaching below the reference line.
            .filter { it.bottom > 0f }
        return chain(own, slack)
    }

    /**
     * One entry per key; a repeated key replaces the earlier bounds.
     */
    internal fun report(key: Any, coordinates: LayoutCoordinates) {
        val placed = coordinates
            .takeIf { it.attachedUpToRoot() }
            ?.let { Placed(Rect(it.positionInRoot(), it.size.toSize()), it.findRootCoordinates()) }
        // Detached or zero-size parts drop out; others are written only when they changed.
        if (placed != null && !(placed.bounds.width <= 0f) && !(placed.bounds.height <= 0f)) {
            // Skipping equal writes keeps readers of the map from being invalidated on every
            // layout pass.
            if (parts[key] != placed) {
                parts[key] = placed
            }
            return
        }
        parts.remove(key)
    }

    internal fun forget(key: Any) {
        parts.remove(key)
    }

    companion object {
        /**
         * Bottom of the chain of overlapping/abutting [parts]: start from the topmost part and
         * extend through every part whose top falls within [slack] of the running bottom.
         * Null when [parts] is empty.
         */
        fun chain(parts: Collection<Rect>, slack: Float): Float? {
            // Sorting by top lets one pass find the chain.
            val sorted = parts.sortedBy { it.top }
            val first = sorted.firstOrNull() ?: return null
            var edge = first.bottom
            for (part in sorted.drop(1)) {
                // Parts inside the current edge never shorten it. With slack 4, [0,10] and [12,20]
                // chain to 20, while [30,40] starts past 24 and is left out.
                if (part.top <= edge + slack && part.bottom > edge) edge = part.bottom
            }
            return edge
        }
    }
}

/**
 * The [HeaderEdge] that header fragments report their layout to. Null when no shell provides one.
 */
val LocalHeaderEdge = compositionLocalOf<HeaderEdge?> { null }

/**
 * Mark a header fragment so the enclosing [HeaderEdge] learns where it sits on screen. The report
 * is withdrawn when the fragment leaves composition. A no-op when no edge is provided, so previews
 * and standalone components don't have to care.
 */
@Composable
fun Modifier.headerPart(): Modifier {
    val edge = LocalHeaderEdge.current ?: return this
    // One identity per modifier instance, so several callers on one header don't overwrite each
    // other.
    val key = remember { Any() }
    // Keyed on the edge as well, so if a different edge is provided, the report is withdrawn from
    // the old one rather than left behind.
    DisposableEffect(edge, key) { onDispose { edge.forget(key) } }
    // Runs again on every layout change, always under the same key.
    return this.onGloballyPositioned { edge.report(key, it) }
}
