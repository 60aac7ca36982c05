package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Exposes the theme's colour tokens as composable properties read from the current LifeOSColors.
object Palette {
    /**
     * Reading .current in each getter ties the caller to the nearest LifeOSColors provider, so a
     * nested or changed theme reaches it. Copying a value into a field outside composition would
     * freeze it.
     */
    val bg: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bg
    val bgElevated: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgElevated
    val bgSunken: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgSunken
    val bgInverse: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgInverse
    val tabBg: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.tabBg

    val fg: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.fg
    val fgStrong: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.fgStrong
    val fgInverse: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.fgInverse

    val border: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.border
    val borderStrong: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.borderStrong
    val hair: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.hair
    val divider: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.divider

    /**
     * Each token forwards the LifeOSColors field of the same name, so adding one here needs that
     * field there first.
     */
    val accent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accent
    val accentHover: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentHover
    val accentGreen: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentGreen
    val accentGreenSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentGreenSoft
    val accentBlue: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentBlue
    val accentBlueSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentBlueSoft
    val accentIndigo: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentIndigo
    val accentIndigoSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentIndigoSoft
    val accentOrange: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentOrange
    val accentOrangeSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentOrangeSoft
    val accentPink: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentPink
    val accentPinkSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentPinkSoft
    val accentOnInverse: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentOnInverse
    val accentOnInverseHover: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentOnInverseHover
}
