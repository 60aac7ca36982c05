package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember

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
