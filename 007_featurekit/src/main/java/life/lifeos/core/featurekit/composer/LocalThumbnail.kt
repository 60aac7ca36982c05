package life.lifeos.core.featurekit.composer

import androidx.compose.ui.graphics.ImageBitmap
import java.io.File
import java.io.IOException
import life.lifeos.core.designsystem.ImageDecoding
import life.lifeos.core.designsystem.image

/**
 * Decodes a picked photo at thumbnail size, bounded by [decode]'s edge.
 */
object LocalThumbnail {
    /** Null when the file cannot be read. */
    fun decode(file: File, edge: Int): ImageBitmap? =
        try {
            // Reads the whole file into memory first; only IOException becomes null, and other
            // errors propagate.
            ImageDecoding.image(file.readBytes(), edge)
        } catch (unreadable: IOException) {
            null
        }
}
