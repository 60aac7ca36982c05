package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.abs
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember

/**
 * Explicit, value-owned state for an ordered group of [LifeRow]s.
 *
 * Drag uses a stable key plus row center, not a list index or reusable list
 * position, so dragging one row does not transfer its vertical offset to
 * whatever row later receives the same index or location. Touch and keyboard
 * both commit through one `onMove` call with the target index.
 */
@Stable
class RowReorderState(
    keys: List<String>,
    private var onMove: (key: String, toIndex: Int) -> Unit,
) {
    internal var keys: List<String> by mutableStateOf(keys)
        private set

    private val centers = mutableMapOf<String, Float>()
    private var origin = 0f

    internal var draggedKey: String? by mutableStateOf(null)
        private set

    internal var offset: Float by mutableFloatStateOf(0f)
        private set

    /** Returns the per-row drag owner for a key. */
    fun row(key: String): RowReorder = RowReorder(this, key)

    internal fun update(keys: List<String>, onMove: (key: String, toIndex: Int) -> Unit) {
        require(keys.distinct().size == keys.size) { "Reorder keys must be unique" }
        // A new key order drops any active drag, whose offset belongs to the old layout.
        if (this.keys != keys) cancel()
        this.keys = keys
        this.onMove = onMove
        centers.keys.retainAll(keys.toSet())
    }

    internal fun place(key: String, center: Float) {
        // While lifted, the dragged row keeps its pre-drag center, so the target search measures
        // against origin.
        if (draggedKey != key) centers[key] = center
    }

    internal fun start(key: String) {
        val center = centers[key] ?: return
        if (key !in keys || draggedKey != null) return
        origin = center
        offset = 0f
        draggedKey = key
    }

    internal fun dragBy(delta: Float) {
        if (draggedKey != null) offset += delta
    }

    internal fun finish() {
        val key = draggedKey ?: return
        // The target is the measured row whose center lies nearest the dragged center, origin +
        // offset. E.g. origin 100, offset 120, centers 100/160/220 picks 220.
        val target = keys.indices
            .filter { keys[it] in centers }
            .minByOrNull { abs((centers.getValue(keys[it]) - origin) - offset) }
        // Clearing first leaves no row lifted when onMove runs. Dropping a row back on its own
        // slot calls nothing.
        cancel()
        if (target != null && target != keys.indexOf(key)) onMove(key, target)
    }

    internal fun cancel() {
        draggedKey = null
        offset = 0f
    }

    internal fun move(key: String, direction: Int): Boolean {
        val from = keys.indexOf(key)
        val to = from + direction
        if (from < 0 || to !in keys.indices || draggedKey != null) return false
        onMove(key, to)
        return true
    }
}

/**
 * Remembers a [RowReorderState] for the given keys, which must be unique, and keeps it in sync
 * with the latest keys and move callback after each composition.
 */
@Composable
fun rememberRowReorder(
    keys: List<String>,
    onMove: (key: String, to: Int) -> Unit,
): RowReorderState {
    require(keys.distinct().size == keys.size) { "Reorder keys must be unique" }

    // Created once so the same instance survives recomposition; later keys and callbacks are
    // pushed into it instead.
    val reorder = remember { RowReorderState(keys, onMove) }
    // Rebuilt only when keys or onMove change.
    val update = remember(keys, onMove) {
        { reorder.update(keys, onMove) }
    }
    // Runs after each committed composition, so the state never sees values from a discarded
    // composition.
    SideEffect(update)
    return reorder
}
