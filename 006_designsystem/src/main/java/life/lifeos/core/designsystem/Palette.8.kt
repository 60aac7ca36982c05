package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Read-only getters that return shadow and status colors from the current LifeOS colors.
object Palette {
    val statusDanger: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.statusDanger

    val statusDangerHover: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.statusDangerHover

    val statusDangerPressed: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.statusDangerPressed

    val statusDangerSoft: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.statusDangerSoft

    val statusAttention: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.statusAttention

    /**
     * These values are deliberately not cached on this object; a stored copy would miss changes to
     * the provided colors.
     */
    val shadowRaisedNear: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowRaisedNear

    val shadowRaisedFar: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowRaisedFar

    val shadowModalNear: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowModalNear

    val shadowV6Highlight: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowV6Highlight

    val shadowV6Key: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowV6Key

    val shadowV6Ambient: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowV6Ambient

    val shadowV6Deep: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowV6Deep

    val shadowV6Ring: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowV6Ring

    val shadowV6Gloss: Color
        @ReadOnlyComposable @Composable get() = LocalLifeOSColors.current.shadowV6Gloss

}
