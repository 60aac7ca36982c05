package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asComposeImageBitmap
import java.io.IOException
import org.bytedeco.ffmpeg.avutil.AVFrame
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.ColorAlphaType
import org.jetbrains.skia.ColorType
import org.jetbrains.skia.ImageInfo

/** Copies a BGRA frame's pixels into an owned Skia bitmap, so Compose can paint them. */
fun AVFrame.toImageBitmap(): ImageBitmap {
    val width = width()
    val height = height()
    // Rows are packed tightly at 4 bytes per pixel, so 100 pixels wide gives 400-byte rows.
    val stride = width * BGRA_BYTES
    // The bitmap owns a heap copy of the plane, copied row by row when the frame's lines carry padding.
    val pixels = ByteArray(stride * height)
    // The frame's line size can exceed the packed stride because of alignment padding.
    val origin = linesize(0)
    data(0).let { plane ->
        if (origin == stride) {
            // Equal strides let the whole plane go in one bulk copy.
            plane.get(pixels, 0, pixels.size)
        } else {
            for (row in 0 until height) {
                plane.position(row.toLong() * origin).get(pixels, row * stride, stride)
            }
        }
    }
    val bitmap = Bitmap()
    val installed = bitmap.installPixels(ImageInfo(width, height, ColorType.BGRA_8888, ColorAlphaType.OPAQUE), pixels, stride)
    if (!installed) throw IOException("media_frame_unallocated")
    return bitmap.setImmutable().asComposeImageBitmap()
}

private const val BGRA_BYTES = 4
