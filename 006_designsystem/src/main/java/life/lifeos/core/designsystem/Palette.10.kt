package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Read-only colour accessors for the surface and text roles, each reading its value
// from the current LifeOS colour set.
object Palette {
    // ---------- Semantic roles ----------

    val surfaceTooltip: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceTooltip

    val surfaceLogoCircle: Color
        /**
         * The value comes from the nearest provider at the call site, so a subtree given other
         * LifeOS colours sees its own value. Storing it outside composition would miss later
         * changes.
         */
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceLogoCircle

    val surfaceMedia: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceMedia

    val surfaceElevatedA0: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceElevatedA0

    val surfaceElevatedA20: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceElevatedA20

    val surfaceElevatedA55: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceElevatedA55

    val surfaceElevatedA88: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceElevatedA88

    val surfaceInverse: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceInverse

    val surfaceMuted: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceMuted

    val surfacePressed: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfacePressed

    val surfaceSunken: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.surfaceSunken

    val textFaint: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.textFaint

    val textInverse: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.textInverse

    val textInverseMuted: Color
        @Composable @ReadOnlyComposable
        get() = LocalLifeOSColors.current.textInverseMuted
}
