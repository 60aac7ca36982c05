package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.layout.ContentScale

/**
 * How an image fills its slot.
 *
 * A thumbnail crops to fill the node: [Fill], the default. A full-screen viewer fits the screen
 * with a pixel ceiling: [Viewer]. The ceiling is given **per request**.
 *
 * @property contentScale Crop/Fit/Inside choice made on the node.
 * @property maxPixel Largest edge allowed to reach the bitmap; null keeps the original size.
 */
@Immutable
data class ImageFit(
    val contentScale: ContentScale = ContentScale.Crop,
    val maxPixel: Int? = null,
) {
    companion object {
        val Fill = ImageFit()
        /**
         * Example: a 6000x4000 source decodes at 4096x2731, since 4000 × 4096 / 6000 = 2730.67,
         * which rounds to 2731.
         */
        val Viewer = ImageFit(contentScale = ContentScale.Fit, maxPixel = 4096)
    }
}
