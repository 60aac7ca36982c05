package life.lifeos.core.designsystem.icons

import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin

/**
 * How an icon's paths are rendered: its size, an optional [fill], an optional
 * [stroke], and the stroke's line cap and join.
 */
internal class GlyphStyle(
    val width: Float,
    val height: Float,
    val fill: SolidColor?,
    val stroke: SolidColor?,
    val cap: StrokeCap,
    val join: StrokeJoin,
)
