package life.lifeos.core.designsystem

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.painter.Painter

/**
 * Draws the app icon: a rounded square tile in the canvas colour with the
 * two mirrored brand brackets centred on it in [LifeOSColors.brand].
 */
class BrandIconPainter(
    private val colors: LifeOSColors
) : Painter() {

    /**
     * With no intrinsic size, the icon scales to whatever area it is drawn in.
     */
    override val intrinsicSize: Size = Size.Unspecified

    override fun DrawScope.onDraw() {
        // The tile uses the shorter dimension and is drawn from the top-left corner.
        val side = size.minDimension
        drawRoundRect(
            color = colors.canvas,
            size = Size(side, side),
            cornerRadius = CornerRadius(side * CORNER_SHARE, side * CORNER_SHARE)
        )

        // The mark's artwork is 577.28 units wide and 704 units tall.
        val markSide = side * MARK_SHARE
        // For a 100-unit tile the mark is 50 tall, the scale is about 0.071 and the mark is about
        // 41 wide, so x is about 29.5 and y is 25.
        val scale = markSide / BRAND_GRID_HEIGHT
        val markWidth = BRAND_GRID_WIDTH * scale
        val x = (side - markWidth) / 2
        val y = (side - markSide) / 2

        // The horizontal offset is passed to the path; only the vertical one is a translation.
        translate(top = y) {
            drawPath(brandBracket(scale, x, mirrored = false), color = colors.brand)
            drawPath(brandBracket(scale, x, mirrored = true), color = colors.brand)
        }
    }

    private companion object {
        // Corner radius and mark height as shares of the tile side.
        const val CORNER_SHARE = 0.22f
        const val MARK_SHARE = 0.5f
    }
}
