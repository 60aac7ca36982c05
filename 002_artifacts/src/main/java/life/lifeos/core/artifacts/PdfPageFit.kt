package life.lifeos.core.artifacts

import kotlin.math.roundToInt
import kotlin.math.sqrt
import life.lifeos.core.designsystem.PixelSize

/**
 * How big a rendered page is, worked out from numbers alone.
 *
 * The page arrives at its own shape: cropbox points with the page's
 * rotation applied. The result is capped per side and in total pixels.
 */
internal object PdfPageFit {

    fun size(pageWidth: Int, pageHeight: Int, targetWidth: Int): PixelSize {
        val aspect =
            if (pageWidth > 0 && pageHeight > 0) pageWidth.toDouble() / pageHeight
            else PAGE_ASPECT
        // The target is clamped to 1..4096, so a zero or negative target still gives a page one
        // pixel wide.
        var width = targetWidth.coerceIn(1, MAX_SIDE).toDouble()
        var height = width / aspect
        // For a tall page, the height is capped and the width is shrunk to keep the aspect. At
        // aspect 0.707 and target 4096, the height of 5793 becomes 4096 and the width becomes
        // 2896.
        if (height > MAX_SIDE) {
            height = MAX_SIDE.toDouble()
            width = height * aspect
        }
        val pixels = width * height
        if (pixels > MAX_PIXELS) {
            // The square root scales both sides alike, so the area lands on the cap. For example,
            // 4096 by 4096 shrinks by 0.707 to about 2896 by 2896.
            val shrink = sqrt(MAX_PIXELS / pixels)
            width *= shrink
            height *= shrink
        }
        return PixelSize(
            width.roundToInt().coerceAtLeast(1),
            height.roundToInt().coerceAtLeast(1),
        )
    }

    // Roughly A4, for a page without a usable size.
    const val PAGE_ASPECT = 1.0 / 1.414

    const val MAX_SIDE = 4096

    // An opaque bitmap of this holds 32 MiB.
    const val MAX_PIXELS = 8_388_608
}
