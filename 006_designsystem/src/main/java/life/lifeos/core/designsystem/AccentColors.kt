package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * The accent-derived color tokens: the base accent, its soft, hover and
 * pressed variants, the color drawn on top of the accent, the logo circle
 * surface and the agent color.
 */
@Immutable
internal data class AccentColors(
    val accent: Color,
    val accentSoft: Color,
    val accentHover: Color,
    val accentPressed: Color,
    val onAccent: Color,
    val surfaceLogoCircle: Color,
    val agent: Color,
)
