package life.lifeos.feature.chartartifact

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import life.lifeos.core.designsystem.Spacing

/**
 * the export sheet a chart renders to: the chart's title and an optional caption written above
 * the plot, on a plain background.
 */
internal class ChartSheet(
    val title: String,
    private val caption: String,
    private val look: SheetLook,
    private val density: Density,
) {
    /**
     * paint [plot] onto the sheet, below the title and caption, and return the finished
     * image. the width grows to hold a long title, and a caption is drawn only when it is not blank.
     */
    fun compose(plot: ImageBitmap): ImageBitmap {
        val inset = with(density) { Spacing.step3.toPx() }
        // one unwrapped line, so a long title keeps its full measured width, and that width can
        // widen the sheet.
        val header = look.measurer.measure(title, look.titleStyle, softWrap = false, maxLines = 1)
        val footer =
            caption.takeIf { it.isNotBlank() }?.let {
                look.measurer.measure(it, look.captionStyle, softWrap = false, maxLines = 1)
            }
        // the plot starts below this banner: with an inset of 24, a 40px title and a 20px caption
        // it starts at 84. Without a caption the footer adds 0.
        val bannerHeight = inset + header.size.height + (footer?.size?.height ?: 0)
        // the plot is the layout floor; a long title widens the sheet
        val width = maxOf(plot.width + 2 * inset, header.size.width + 2 * inset).toInt()
        // the banner, the plot and one inset below it; toInt drops any fractional pixel.
        val height = (bannerHeight + plot.height + inset).toInt()
        val sheet = ImageBitmap(width, height)
        CanvasDrawScope().draw(density, LayoutDirection.Ltr, Canvas(sheet), Size(width.toFloat(), height.toFloat())) {
            // the background, then the title, the caption under it, and the plot below the header.
            drawRect(look.background)
            drawText(header, topLeft = Offset(inset, inset))
            footer?.let { drawText(it, topLeft = Offset(inset, inset + header.size.height)) }
            drawImage(plot, topLeft = Offset(inset, bannerHeight))
        }
        return sheet
    }
}
