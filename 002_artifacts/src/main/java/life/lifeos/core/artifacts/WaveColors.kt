package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.Color

/** The two bar colours: played and not yet played. */
private class WaveColors(
    val played: Color,
    val rest: Color,
)
