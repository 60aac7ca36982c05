package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** A pill's surface treatment: fill, ink, shadow layers and an optional border. */
@Immutable
data class PillLook(
    val fill: Color,
    val ink: Color,
    val lift: List<ShadowLayer> = emptyList(),
    val border: Color? = null,
)
