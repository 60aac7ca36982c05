package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * The colours a state resolves to, named for their job: [fill] is the tile,
 * [ink] paints the glyph on it, [caption] is the type set under it, [outline] is the tile's outline.
 */
@Immutable
data class RailLook(
    val fill: Color,
    val ink: Color,
    val caption: Color,
    val outline: Color = Color.Unspecified,
)
