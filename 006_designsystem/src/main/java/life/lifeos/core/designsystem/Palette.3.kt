package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

// Colour accessors for avatar, badge and background tones, each read from the current LifeOS colours.
object Palette {

    /**
     * Each getter reads the composition local on every access and caches nothing, so it returns
     * the colours of the nearest provider and can only be called during composition. The read-only
     * marking holds only while a getter just reads the local.
     */
    val bgCanvas: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgCanvas
    val bgCanvasA0: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgCanvasA0
    val bgCanvasA20: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgCanvasA20
    val bgCanvasA55: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.bgCanvasA55

    /**
     * Sky and sand come as soft and full pairs; rose has only a soft tone here.
     */
    val avatarSkySoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarSkySoft
    val avatarSky: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarSky
    val avatarSandSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarSandSoft
    val avatarSand: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarSand
    val avatarRoseSoft: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarRoseSoft
    val avatarTileGloss: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarTileGloss
    val avatarTileHighlight: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarTileHighlight
    val avatarTileStroke: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarTileStroke
    val avatarTileReflection: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.avatarTileReflection

    val badgeSheen: Color @Composable @ReadOnlyComposable get() = LocalLifeOSColors.current.badgeSheen

}
