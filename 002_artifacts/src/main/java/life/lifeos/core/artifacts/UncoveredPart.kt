package life.lifeos.core.artifacts

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * The part of the box right of a column [hidden] wide, clamped to the box's width.
 */
internal class UncoveredPart(private val hidden: Float) : Shape {
    /**
     * Clamping keeps left at or before right: a 500-wide column in a 300-wide box gives an empty
     * rectangle.
     */
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density) =
        Outline.Rectangle(Rect(hidden.coerceAtMost(size.width), 0f, size.width, size.height))
}
