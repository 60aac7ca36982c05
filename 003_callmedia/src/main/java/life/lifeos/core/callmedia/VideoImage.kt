package life.lifeos.core.callmedia

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.Image
import org.jetbrains.skia.ImageInfo

/** One decoded video frame together with its rotation. */
class VideoImage(val image: ImageBitmap, val rotation: Int) {
    internal companion object {
        private const val BYTES_PER_PIXEL = 4

        /** Wraps raw pixel bytes laid out in [order] as an image for the screen to draw. */
        fun of(width: Int, height: Int, pixels: ByteArray, order: PixelOrder, rotation: Int): VideoImage {
            // OPAQUE means any alpha bytes in the pixels are ignored.
            val info = ImageInfo(width, height, order.skia, ColorAlphaType.OPAQUE)
            return VideoImage(
                Image.makeRaster(info, pixels, width * BYTES_PER_PIXEL).toComposeImageBitmap(),
                rotation,
            )
        }
    }
}
