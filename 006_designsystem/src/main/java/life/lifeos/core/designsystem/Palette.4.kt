package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Read-only composable getters that return individual colour tokens from the
// current LifeOS theme.
object Palette {
    val bg: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bg
    val bgPage: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgPage
    val bgSurface: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgSurface
    val bgElevated: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgElevated
    val bgSubtle: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgSubtle
    val bgSunken: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgSunken
    val bgOverlay: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgOverlay
    val bgScrim: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgScrim
    val bgInverse: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgInverse
    val bgSelected: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgSelected
    val bgCanvasA88: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgCanvasA88

    val fg: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.fg
    val fgMuted: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.fgMuted
    val fgSubtle: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.fgSubtle
    val fgDisabled: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.fgDisabled
    val fgOnColor: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.fgOnColor
    val fgInverse: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.fgInverse

    val border: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.border
    val borderSubtle: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.borderSubtle
    val borderStrong: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.borderStrong
    val borderControl: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.borderControl
    val borderFocus: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.borderFocus
    val borderOnColor: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.borderOnColor

    val accent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accent
    val accentHover: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentHover
    val accentSubtle: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentSubtle
    val accentOnColor: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentOnColor

    val brand: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.brand
    val brandInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.brandInk

    val canvas: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.canvas
    val canvasInverse: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.canvasInverse

    val danger: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.danger
    val dangerHover: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.dangerHover
}
