package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap

/** Approximate decoded size in bytes (4 bytes per pixel). */
internal val ImageBitmap.byteCost: Int
    get() = width * height * 4

/**
 * Each platform target must supply an actual encoder implementation here.
 */
internal expect fun ImageBitmap.encodeJpeg(quality: Int): ByteArray
