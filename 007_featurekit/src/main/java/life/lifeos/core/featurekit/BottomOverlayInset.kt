package life.lifeos.core.featurekit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Tracks how much vertical space the fixed bottom floaters occupy along the bottom edge of a screen.
 *
 * Two things float over that band — the quick-launcher **bar** and the summon **dock**. Each reports its own
 * height; when a floater goes away it clears its value back to 0.
 */
class BottomOverlayInset internal constructor() {
    /** Height the quick-launcher bar occupies along the bottom. */
    var bar: Dp by mutableStateOf(0.dp)
        /**
         * Only reportBar and clearBar write this; being snapshot state, readers recompose when a
         * floater reports.
         */
        private set

    /** Height the summon dock occupies along the bottom. */
    var dock: Dp by mutableStateOf(0.dp)
        private set

    /** The launcher bar reports its height along the bottom edge. */
    fun reportBar(value: Dp) {
        bar = value
    }

    /** The summon dock reports its height along the bottom edge. */
    fun reportDock(value: Dp) {
        dock = value
    }

    /** Resets the launcher bar's height to 0. */
    fun clearBar() {
        // Routed through reportBar so every change to bar goes through one write path.
        reportBar(0.dp)
    }

    /** Resets the summon dock's height to 0. */
    fun clearDock() {
        reportDock(0.dp)
    }
}
