package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * Read-only colour accessors that fetch their values from the current LifeOS colour set.
 */
object Palette {

    /**
     * Each getter reads the composition local on every access rather than caching it, so callers
     * get the colour set from the nearest provider and recompose when it changes. The getters work
     * only during composition. They are read-only composables because they only read a local.
     * Adding remember or any emitting call would break that contract.
     */
    @get:Composable
    @get:ReadOnlyComposable
    val dangerSoft: Color get() = localLifeOSColors.current.dangerSoft

    @get:Composable
    @get:ReadOnlyComposable
    val glass: Color get() = localLifeOSColors.current.glass

    @get:Composable
    @get:ReadOnlyComposable
    val ink: Color get() = localLifeOSColors.current.ink

    @get:Composable
    @get:ReadOnlyComposable
    val glassFill: Color get() = localLifeOSColors.current.glassFill

    @get:Composable
    @get:ReadOnlyComposable
    val inkFaint: Color get() = localLifeOSColors.current.inkFaint

    @get:Composable
    @get:ReadOnlyComposable
    val glassFillHover: Color get() = localLifeOSColors.current.glassFillHover

    @get:Composable
    @get:ReadOnlyComposable
    val inkInverse: Color get() = localLifeOSColors.current.inkInverse

    @get:Composable
    @get:ReadOnlyComposable
    val glassFillPressed: Color get() = localLifeOSColors.current.glassFillPressed

    @get:Composable
    @get:ReadOnlyComposable
    val glassOn: Color get() = localLifeOSColors.current.glassOn

    @get:Composable
    @get:ReadOnlyComposable
    val info: Color get() = localLifeOSColors.current.info

    @get:Composable
    @get:ReadOnlyComposable
    val infoSoft: Color get() = localLifeOSColors.current.infoSoft

    @get:Composable
    @get:ReadOnlyComposable
    val elevationElevationDragGhost0: Color get() = localLifeOSColors.current.elevationElevationDragGhost0

    @get:Composable
    @get:ReadOnlyComposable
    val elevationElevationDragGhost1: Color get() = localLifeOSColors.current.elevationElevationDragGhost1

    @get:Composable
    @get:ReadOnlyComposable
    val elevationElevationDropNotice0: Color get() = localLifeOSColors.current.elevationElevationDropNotice0
}
