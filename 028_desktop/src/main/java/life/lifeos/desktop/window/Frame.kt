package life.lifeos.desktop.window

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.WindowPosition

/** A window's position and size plus whether it is maximized or minimized. */
internal class Frame(
    val position: WindowPosition,
    val size: DpSize,
    val maximized: Boolean,
    val minimized: Boolean,
)
