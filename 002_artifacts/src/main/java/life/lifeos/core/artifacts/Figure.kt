package life.lifeos.core.artifacts

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * A figure placed from a PDF tree, and the modifiers it is drawn with: [tile] sizes its box,
 * [ground] paints what the raster sits on, [strip] marks a wide, height-bound diagram, and
 * [captionWidth], when set, fixes the width the caption wraps to.
 */
internal class Figure(
    val image: UiImageNode,
    val look: UiTreeImage,
    val tile: Modifier,
    val ground: Modifier,
    val strip: Boolean,
    val captionWidth: Dp? = null,
)
