package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.Color

/** The two bar colours: played and not yet played. */
internal class WaveColors(
    val played: Color,
    val rest: Color,
)
