package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * Holds no colours itself. Every getter reads LocalLifeOSColors at call time, so it works only
 * inside composition and follows the nearest provider. A subtree that provides another
 * LifeOSColors gets its own values.
 */
object Palette {

    /**
     * Accessors for the status tokens.
     *
     * Each one reads the current [LifeOSColors] from [LocalLifeOSColors], so callers can write
     * `Palette.statusInfo`, `Palette.surfaceElevated`, etc. inside composables and get the value
     * of the active colour set.
     */
    @get:JvmName("getStatusInfo")
    val statusInfo: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusInfo
    /**
     * ReadOnlyComposable holds because these getters only read a CompositionLocal and emit
     * nothing. Adding a composable call that creates state or groups would break that contract.
     */
    @get:JvmName("getStatusOnStatus")
    val statusOnStatus: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusOnStatus
    @get:JvmName("getStatusSuccess")
    val statusSuccess: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusSuccess
    @get:JvmName("getStatusWarning")
    val statusWarning: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusWarning
    @get:JvmName("getStatusSuccessSoft")
    val statusSuccessSoft: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusSuccessSoft
    @get:JvmName("getStatusWarningSoft")
    val statusWarningSoft: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusWarningSoft
    @get:JvmName("getStatusInfoSoft")
    val statusInfoSoft: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.statusInfoSoft

    /**
     * Success tokens read from [LifeOSColors.success] and [LifeOSColors.successSoft].
     */
    @get:JvmName("getSuccess")
    val success: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.success
    /**
     * Reads LifeOSColors.successSoft, a separate property from statusSuccessSoft. The two are not
     * tied to each other here.
     */
    @get:JvmName("getSuccessSoft")
    val successSoft: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.successSoft

    /**
     * Surface tokens exposed via the [Palette] facade, each read from the matching
     * [LifeOSColors] property.
     */
    @get:JvmName("getSurfaceDefault")
    val surfaceDefault: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.surfaceDefault
    @get:JvmName("getSurfaceElevated")
    val surfaceElevated: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.surfaceElevated
    @get:JvmName("getSurfaceAvatarMark")
    val surfaceAvatarMark: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.surfaceAvatarMark
    /** Card tile surface — reads [LifeOSColors.surfaceCallTile]. */
    @get:JvmName("getSurfaceCallTile")
    val surfaceCallTile: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.surfaceCallTile
    /** Base surface — reads [LifeOSColors.surface]. */
    @get:JvmName("getSurface")
    val surface: Color @Composable @ReadOnlyComposable get() =
        LocalLifeOSColors.current.surface
}
