/*
 * Converts a painted PageFrame into a Compose ImageBitmap at a requested pixel width. The BGRA
 * bytes are wrapped as a premultiplied Skia raster image and drawn, resampled, onto a new N32
 * surface. A snapshot of that surface becomes the bitmap, and the native image, surface and
 * snapshot are closed by the nested use blocks.
 */
package life.lifeos.core.webisland

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import kotlin.math.roundToInt
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo
import org.jetbrains.skia.Rect
import org.jetbrains.skia.SamplingMode
import org.jetbrains.skia.Surface

/** Renderer-facing frame conversion, kept out of platform bridge callbacks. */
object PageFrameImages {
    private const val BGRA_BYTES = 4

    /**
     * Scales the frame to [pixelWidth], preserving its aspect ratio. The height is at least one pixel.
     */
    fun scaled(frame: PageFrame, pixelWidth: Int): ImageBitmap {
        // A frame or target with no width or height can't be scaled, so it is reported as missing
        // layout.
        if (frame.width <= 0 || frame.height <= 0 || pixelWidth <= 0) throw OfflineHTMLException("no_layout")
        // The multiply is done in Long, so a large frame height times the width can't overflow
        // Int. Example: a 1000x500 frame at pixelWidth 300 gives 150.
        val pixelHeight = ((frame.height.toLong() * pixelWidth).toDouble() / frame.width)
            .roundToInt()
            .coerceAtLeast(1)
        // The row stride is width times 4, so the pixel array is read as tightly packed rows.
        val source = Image.makeRaster(
            ImageInfo(frame.width, frame.height, ColorType.BGRA_8888, ColorAlphaType.PREMUL),
            frame.pixels,
            frame.width * BGRA_BYTES,
        )
        return source.use { image ->
            Surface.makeRasterN32Premul(pixelWidth, pixelHeight).use { surface ->
                surface.canvas.drawImageRect(
                    image,
                    Rect.makeWH(frame.width.toFloat(), frame.height.toFloat()),
                    Rect.makeWH(pixelWidth.toFloat(), pixelHeight.toFloat()),
                    SamplingMode.MITCHELL,
                    null,
                    true,
                )
                // The snapshot is converted to a Compose bitmap before its use block closes it.
                surface.makeImageSnapshot().use { it.toComposeImageBitmap() }
            }
        }
    }
}
