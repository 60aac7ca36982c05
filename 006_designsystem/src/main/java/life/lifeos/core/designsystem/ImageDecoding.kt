package life.lifeos.core.designsystem

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * Size ceiling applied when an image is decoded. The ceiling is given **per request**
 * (see [ImageFit.maxPixel]) rather than fixed for every image.
 */
internal object ImageDecoding {
    /**
     * [source] scaled so its longest edge fits [maxPixelSize], or [source] itself when no cap applies.
     * Aspect is preserved and nothing is ever scaled **up**.
     */
    fun targetSize(source: PixelSize, maxPixelSize: Int?): PixelSize {
        val longest = maxOf(source.width, source.height)
        // A null, zero or negative cap means no ceiling, and the original size is returned as is.
        if (maxPixelSize == null || maxPixelSize <= 0 || longest <= maxPixelSize) return source
        // Example: 8000x2000 with a cap of 4096 gives a scale of 0.512, so the result is
        // 4096x1024.
        val scale = maxPixelSize.toDouble() / longest
        // A very thin image could round an edge to 0, so each edge is kept at 1 pixel or more.
        return PixelSize(
            width = (source.width * scale).roundToInt().coerceAtLeast(1),
            height = (source.height * scale).roundToInt().coerceAtLeast(1),
        )
    }
}
