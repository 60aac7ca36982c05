/*
 * Encodes a Compose image as PNG bytes through Skia, and throws IOException when Skia yields no
 * encoded data.
 */
package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asSkiaBitmap
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import java.io.IOException

public fun ImageBitmap.encodePng(): ByteArray {
    // The use block closes the Skia Image once encoding is done.
    val bytes = Image.makeFromBitmap(asSkiaBitmap())
        .use { it.encodeToData(EncodedImageFormat.PNG)?.bytes }
        ?: throw IOException("image_unencodable")

    return bytes
}
