package life.lifeos.core.designsystem

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

/**
 * These are blend fractions toward ink, and pressed moves twice as far as hover. For example, 0.08
 * moves each channel 8% of the way to ink.
 */
private const val HOVER_SHIFT = 0.08f
private const val PRESSED_SHIFT = 0.16f

/**
 * Returns a copy of [this] [LifeOSColors] with the accent slots
 * substituted to match [theme]. Neutral returns the palette unchanged.
 *
 * Hover and pressed states are derived from the theme's accent by blending
 * it toward [LifeOSColors.ink]; the logo circle and agent slots take the
 * accent itself.
 */
internal fun LifeOSColors.accented(theme: AccentTheme): LifeOSColors {
  val (accentValue, softValue) = when (theme) {
    // Neutral returns early, so hover, pressed, onAccent and the logo and agent slots all keep
    // their palette values.
    AccentTheme.Neutral -> return this
    AccentTheme.Orange -> accentOrange to accentOrangeSoft
    AccentTheme.Blue -> accentBlue to accentBlueSoft
    AccentTheme.Indigo -> accentIndigo to accentIndigoSoft
    AccentTheme.Violet -> accentViolet to accentVioletSoft
    AccentTheme.Pink -> accentPink to accentPinkSoft
    AccentTheme.Teal -> accentTeal to accentTealSoft
    AccentTheme.Green -> accentGreen to accentGreenSoft
  }
  // Every non-neutral theme gets the same onAccentColor.
  return copy(
    accent = accentValue,
    accentSoft = softValue,
    accentHover = shifted(accentValue, HOVER_SHIFT),
    accentPressed = shifted(accentValue, PRESSED_SHIFT),
    onAccent = onAccentColor,
    surfaceLogoCircle = accentValue,
    agent = accentValue,
  )
}

/**
 * Blends [accent] toward [LifeOSColors.ink] by [fraction]; used for the
 * derived hover/pressed accent states.
 */
private fun LifeOSColors.shifted(accent: Color, fraction: Float): Color =
  lerp(accent, ink, fraction)
