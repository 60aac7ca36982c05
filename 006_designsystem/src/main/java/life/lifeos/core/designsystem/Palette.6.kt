package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Read-only color properties, each reading one named color from the current LifeOS theme colors.
object Palette {

    // ---- neutrals + chrome ------------------------------------------------
    val line: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.line
    /**
     * Each property is a getter, not a stored value, so it reads the nearest LocalLifeOSColors
     * provider on every access and can only be called from composable code.
     */
    val lineStrong: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.lineStrong
    val inkSecondary: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.inkSecondary
    val inkMuted: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.inkMuted

    /**
     * Reads its own theme field, separate from onAccent below, so changing one color does not
     * change the other.
     */
    val onAccentColor: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.onAccentColor

    /** Foreground that sits on the accent. */
    val onAccent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.onAccent

    /** The presence-online dot. */
    val presenceOnline: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.presenceOnline

    // ---- media surfaces ---------------------------------------------------
    val mediaBackdrop: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.mediaBackdrop
    val panel: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.panel
    val panelInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.panelInk
    val panelInkMuted: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.panelInkMuted
    val logoAccent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.logoAccent
    val logoOnAccent: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.logoOnAccent
    val qrInk: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.qrInk
}
