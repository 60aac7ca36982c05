package life.lifeos.core.shell.navigation

import androidx.compose.foundation.layout.WindowInsetsSides

data class Pane(
    val start: Boolean,
    val end: Boolean,
) {
    /** Vertical insets always apply; horizontal ones only on the edges this pane touches. */
    val sides: WindowInsetsSides
        get() {
            // Plus unions the side flags: Vertical, then Start and End as applicable.
            var value = WindowInsetsSides.Vertical
            if (start) value += WindowInsetsSides.Start
            if (end) value += WindowInsetsSides.End
            return value
        }

    companion object {
        /**
         * Touches both edges, so all four sides get insets.
         */
        val Whole = Pane(start = true, end = true)
    }
}
