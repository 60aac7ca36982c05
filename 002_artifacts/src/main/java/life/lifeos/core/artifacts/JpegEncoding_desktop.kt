/*
 * Encodes a Compose image bitmap as JPEG bytes through Skia on desktop.
 */
package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asSkiaBitmap
import java.io.IOException
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image

/**
 * The Skia image is closed after encoding, and a null encoding result throws IOException.
 */
internal fun ImageBitmap.encodeJpeg(quality: Int): ByteArray =
    Image.makeFromBitmap(asSkiaBitmap()).use { it.encodeToData(EncodedImageFormat.JPEG, quality)?.bytes }
        ?: throw IOException("image_unencodable")
