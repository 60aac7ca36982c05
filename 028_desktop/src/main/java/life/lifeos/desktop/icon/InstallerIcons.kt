package life.lifeos.desktop.icon

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import life.lifeos.core.designsystem.BrandIconPainter
import life.lifeos.core.designsystem.LifeOSColors

/**
 * Writes the installer icon set into the directory given as the single argument: the full-size
 * `lifeos.png` and the multi-size `lifeos.ico`.
 */
private val WINDOWS_SIDES = listOf(16, 20, 24, 32, 40, 48, 64, 128, 256)

/** Side of the full-size PNG. */
private const val LINUX_SIDE = 512

fun main(arguments: Array<String>) {
    // single() throws unless exactly one argument is given; mkdirs() makes missing parent
    // directories.
    val output = File(arguments.single()).apply { mkdirs() }
    val logo = BrandIconPainter(LifeOSColors.of(false))
    output.resolve("lifeos.png").writeBytes(png(logo, LINUX_SIDE))
    // Each of the nine sides is rendered separately, not downscaled from the 512 PNG. The 256
    // frame is recorded as 0.
    output.resolve("lifeos.ico").writeBytes(
        IconContainer.of(WINDOWS_SIDES.map { side -> side to png(logo, side) }),
    )
}

/** Renders [painter] into a square raster of [side] pixels and encodes it as PNG. */
private fun png(painter: Painter, side: Int): ByteArray {
    val bitmap = ImageBitmap(side, side)
    val drawScope = CanvasDrawScope()
    // At density 1, one unit equals one pixel, so the raster is not scaled.
    val density = Density(1f)
    // Draw size matches the bitmap, so the painter fills the whole square.
    drawScope.draw(density, LayoutDirection.Ltr, Canvas(bitmap), Size(side.toFloat(), side.toFloat())) {
        with(painter) { draw(size) }
    }
    val out = ByteArrayOutputStream()
    ImageIO.write(bitmap.toAwtImage(), "png", out)
    return out.toByteArray()
}
