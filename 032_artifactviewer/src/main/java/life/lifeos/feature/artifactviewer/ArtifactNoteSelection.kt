package life.lifeos.feature.artifactviewer

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import kotlin.math.max
import kotlin.math.min
import life.lifeos.core.contracts.ArtifactPointMeasurement
import life.lifeos.core.contracts.ArtifactSelectionImage
import life.lifeos.core.contracts.ArtifactSelectionPoint
import life.lifeos.core.contracts.ArtifactSelectionText
import life.lifeos.core.designsystem.PixelSize

/**
 * Maps a view's coordinates into the page-normalized shape a note pin anchors to,
 * and builds the TEXT anchor from a code-unit range.
 */
internal object ArtifactNoteSelection {
    /**
     * Build the text anchor from a document range, or null if it is empty, whitespace-only,
     * or longer than [textLimit]. Offsets are clamped into the document so a gesture beyond
     * the text can never form an out-of-range code-unit pair.
     */
    fun text(
        text: String,
        range: IntRange,
    ): ArtifactSelectionText? {
        // range.last is the end offset. For text of length 10 and range 8..15, start is 8 and end
        // clamps to 10, anchoring two code units.
        val start = range.first.coerceIn(0, text.length)
        val end = range.last.coerceIn(start, text.length)
        // This runs before the substring, so no more than textLimit units are copied. A 4001-unit
        // range is rejected.
        if (end == start || end - start > textLimit) return null
        if (text.substring(start, end).isBlank()) return null
        // Never anchor a bare half of a surrogate pair.
        if (splitsSurrogate(text, start) || splitsSurrogate(text, end)) return null
        return ArtifactSelectionText(end = end.toDouble(), start = start.toDouble())
    }

    /**
     * Normalize a tap at [position] inside a page canvas of [size] to fractions of the page,
     * clamped so an edge tap is a legal in-bounds point, not a rejected out-of-range value.
     */
    fun point(
        position: Offset,
        size: IntSize,
        natural: PixelSize,
    ): ArtifactSelectionPoint =
        ArtifactSelectionPoint(
            measurement = ArtifactPointMeasurement(naturalHeight = natural.height.toDouble(), naturalWidth = natural.width.toDouble()),
            x = (position.x / size.width).toDouble().coerceIn(0.0, 1.0),
            y = (position.y / size.height).toDouble().coerceIn(0.0, 1.0),
        )

    /** Map a drag rectangle (two diagonal corners, any order) to a normalized page region. */
    fun region(
        from: Offset,
        until: Offset,
        size: IntSize,
    ): ArtifactSelectionImage? {
        // Each edge is clamped before the subtraction, so any part of the drag outside the page is
        // cropped. For example, corners (200, 50) and (100, 150) on a 400x200 canvas give x 0.25,
        // y 0.25, width 0.25, height 0.5.
        val left = (min(from.x, until.x) / size.width).toDouble().coerceIn(0.0, 1.0)
        val top = (min(from.y, until.y) / size.height).toDouble().coerceIn(0.0, 1.0)
        val right = (max(from.x, until.x) / size.width).toDouble().coerceIn(0.0, 1.0)
        val bottom = (max(from.y, until.y) / size.height).toDouble().coerceIn(0.0, 1.0)
        // A drag with no width or height becomes a zero size, which the overload below rejects.
        return region(listOf(left, top, right - left, bottom - top))
    }

    /** Parse four percentage fields (x,y,width,height in 0..100) into a legal IMAGE anchor,
     *  or null if any is non-numeric or the box does not fit the page. */
    fun percentages(values: List<String>): ArtifactSelectionImage? {
        // A comma is read as a decimal point, so "12,5" becomes 0.125. The return inside map exits
        // percentages with null.
        val fractions =
            values.map { raw ->
                raw.replace(',', '.').toDoubleOrNull()?.let { it / 100 } ?: return null
            }
        return region(fractions)
    }

    /**
     * Entries are read as x, y, width, height, all as page fractions.
     */
    private fun region(values: List<Double>): ArtifactSelectionImage? {
        val x = values[0]
        val y = values[1]
        val width = values[2]
        val height = values[3]
        if (!values.all { it.isFinite() }) return null
        if (x < 0.0 || y < 0.0 || width <= 0.0 || height <= 0.0) return null
        // x 0.8 with width 0.3 reaches 1.1 and is rejected.
        if (x + width > 1.0 || y + height > 1.0) return null
        return ArtifactSelectionImage(height = height, width = width, x = x, y = y)
    }

    /** True when [offset] falls strictly between a high and low surrogate in [text]. */
    private fun splitsSurrogate(
        text: String,
        offset: Int,
    ): Boolean =
        offset > 0 && offset < text.length && text[offset - 1].isHighSurrogate() && text[offset].isLowSurrogate()

    /** Longest text range, in UTF-16 code units, that can become an anchor. */
    const val textLimit: Int = 4000
}
