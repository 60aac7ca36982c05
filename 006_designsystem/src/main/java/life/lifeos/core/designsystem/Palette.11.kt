package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Read-only colour accessors that take their values from the current LifeOS colour scheme.
object Palette {
    val surface: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.surface

    val surfaceAlt: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.surfaceAlt

    val surfaceElevated: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.surfaceElevated

    val surfaceMuted: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.surfaceMuted

    val textPrimary: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.textPrimary

    val textSecondary: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.textSecondary

    val textMuted: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.textMuted

    val textOnAccent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.textOnAccent

    val accent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accent

    val accentSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.accentSoft

    val warning: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.warning

    val warningSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.warningSoft
    // Tone tints: soft surfaces with matching ink colours.
    val toneMintSurface: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneMintSurface

    val toneMintInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneMintInk

    val toneRoseSurface: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneRoseSurface

    val toneRoseInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneRoseInk

    val toneSkySurface: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneSkySurface

    val toneSkyInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneSkyInk

    val toneSandSurface: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneSandSurface

    val toneSandInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.toneSandInk
}
