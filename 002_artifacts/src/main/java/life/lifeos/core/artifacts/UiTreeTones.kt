package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LocalGroundFill
import life.lifeos.core.designsystem.Palette

/** Fill for a nested surface: steps away from the ground fill behind it. */
internal val nestedFill: Color
    @Composable
    get() {
        // An unset ground fill is treated as `surfaceElevated`.
        val ground = LocalGroundFill.current.takeOrElse { Palette.surfaceElevated }
        // On a `bgSubtle` ground the nested fill switches to `surfacePressed` so the two surfaces
        // stay distinct.
        return if (ground == Palette.bgSubtle) Palette.surfacePressed else Palette.bgSubtle
    }

/** The exact tone vocabulary; anything else degrades to a neutral note. */
internal fun calloutTone(raw: String?): BannerTone =
    when (raw) {
        "warning" -> BannerTone.Warning
        "success" -> BannerTone.Success
        "error" -> BannerTone.Error
        else -> BannerTone.Info
    }
