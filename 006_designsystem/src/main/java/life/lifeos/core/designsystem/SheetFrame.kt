package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * Frame state for a sheet: its style, optional header and the dismiss callback.
 */
@Immutable
internal class SheetFrame(
    val style: SheetStyle,
    val head: SheetHead?,
    val dismissible: Boolean,
    val onDismiss: () -> Unit,
) {
    /**
     * Does nothing when dismissible is false; only then is onDismiss skipped.
     */
    fun dismissIfAllowed() {
        if (dismissible) onDismiss()
    }
}
