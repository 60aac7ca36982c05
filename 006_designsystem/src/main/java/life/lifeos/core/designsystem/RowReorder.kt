package life.lifeos.core.designsystem

import androidx.compose.runtime.Stable

/** Per-row handle and motion state returned by [RowReorderState.row]. */
@Stable
class RowReorder internal constructor(
    internal val state: RowReorderState,
    internal val key: String,
) {
    /**
     * Only the row holding the dragged key lifts and moves; others report zero.
     */
    internal val lifted: Boolean get() = state.draggedKey == key
    internal val offset: Float get() = if (lifted) state.offset else 0f
}
