/*
 * Draws the brand icon as two filled polygons defined on a fixed grid. BrandMark scales that grid
 * to the canvas height, centers it horizontally, and draws the left bracket and its mirror image
 * built by brandBracket.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp

/** Size of the grid the bracket geometry is defined in. */
const val BRAND_GRID_WIDTH = 577.28f
const val BRAND_GRID_HEIGHT = 704f

/**
 * Outline corners in grid units, traced from the top-left.
 */
private val LEFT_BRACKET = listOf(
    Offset(0f, 0f),
    Offset(200.64f, 0f),
    Offset(200.64f, 127.68f),
    Offset(127.68f, 127.68f),
    Offset(127.68f, 576.32f),
    Offset(200.64f, 576.32f),
    Offset(200.64f, 704f),
    Offset(0f, 704f),
)

/** The icon's two filled brackets rendered as vectors (no bitmap). */
@Composable
fun BrandMark(
    size: Dp,
    modifier: Modifier = Modifier,
    color: Color = Palette.brand,
) {
    Canvas(modifier.size(size).clearAndSetSemantics {}) {
        // Height sets the scale, so a 704 px tall canvas gives a unit of 1.
        val unit = this.size.height / BRAND_GRID_HEIGHT
        // For example, a 704×704 canvas gives a left offset of (704 − 577.28) / 2 = 63.36.
        val left = (this.size.width - BRAND_GRID_WIDTH * unit) / 2f
        drawPath(brandBracket(unit, left, mirrored = false), color)
        drawPath(brandBracket(unit, left, mirrored = true), color)
    }
}

fun brandBracket(unit: Float, left: Float, mirrored: Boolean): Path = Path().apply {
    LEFT_BRACKET.forEachIndexed { index, point ->
        val sourceX = if (mirrored) BRAND_GRID_WIDTH - point.x else point.x
        val x = left + sourceX * unit
        val y = point.y * unit
        if (index == 0) moveTo(x, y) else lineTo(x, y)
    }
    close()
}
