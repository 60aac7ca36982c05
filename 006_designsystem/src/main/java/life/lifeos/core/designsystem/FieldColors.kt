package life.lifeos.core.designsystem

import androidx.compose.ui.graphics.Color

/**
 * Color set for a field surface.
 */
class FieldColors internal constructor(
    /** Container fill. */
    val fill: Color,
    /** Rest outline. */
    val line: Color,
)
