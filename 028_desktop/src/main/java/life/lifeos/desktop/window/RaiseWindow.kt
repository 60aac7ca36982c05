package life.lifeos.desktop.window

import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to raise requests from show(). The Unit value marks the event and carries no data.
 */
internal class RaiseWindow(
    private val state: WindowState,
    private val scope: FrameWindowScope,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Restore the window if it was minimized
        state.isMinimized = false

        // Raise the window in the OS stacking order and focus it
        scope.window.toFront()
        scope.window.requestFocus()
    }
}
