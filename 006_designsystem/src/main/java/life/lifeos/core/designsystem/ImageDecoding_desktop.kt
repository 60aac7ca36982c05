/*
 * Decodes encoded image bytes with Skia on desktop, either into a Compose bitmap shrunk to the
 * size ImageDecoding.targetSize picks or only to read its pixel dimensions. Both paths turn an
 * IllegalArgumentException from decoding into an IOException. Each Skia image and canvas is closed
 * by use once it has been read or drawn.
 */
package life.lifeos.core.designsystem

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asComposeImageBitmap
import java.io.IOException
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.Image
import org.jetbrains.skia.Rect
import org.jetbrains.skia.SamplingMode

/** Decodes with Skia and redraws at [ImageDecoding.targetSize] using Catmull-Rom sampling.
 * Undecodable bytes are reported as an [IOException]. */
internal fun ImageDecoding.image(bytes: ByteArray, maxPixelSize: Int?): ImageBitmap {
    val source = try {
        Image.makeFromEncoded(bytes)
    } catch (refused: IllegalArgumentException) {
        throw IOException("image_undecodable", refused)
    }
    return source.use { image ->
        val target = targetSize(PixelSize(image.width, image.height), maxPixelSize)
        val bitmap = Bitmap()
        // A false result means no pixel memory was reserved, so there would be nothing to draw
        // into.
        if (!bitmap.allocN32Pixels(target.width, target.height)) {
            throw IOException("image_unallocated")
        }
        Canvas(bitmap).use { canvas ->
            val bounds = Rect.makeWH(target.width.toFloat(), target.height.toFloat())
            // The whole source rect is drawn into the smaller bounds: 8000x6000 with a cap of 4096
            // gives scale 0.512 and a 4096x3072 bitmap.
            canvas.drawImageRect(
                image,
                Rect.makeWH(image.width.toFloat(), image.height.toFloat()),
                bounds,
                SamplingMode.CATMULL_ROM,
                null,
                true,
            )
        }
        bitmap.setImmutable().asComposeImageBitmap()
    }
}

internal fun ImageDecoding.size(bytes: ByteArray): PixelSize {
    return try {
        // Only width and height are read, and the decoded image is closed right away.
        Image.makeFromEncoded(bytes).use { PixelSize(it.width, it.height) }
    } catch (refused: IllegalArgumentException) {
        // Undecodable bytes are reported as an IOException, as in image().
        throw IOException("image_undecodable", refused)
    }
}
