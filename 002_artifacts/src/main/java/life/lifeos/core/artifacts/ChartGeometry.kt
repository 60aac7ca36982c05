package life.lifeos.core.artifacts

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * The numbers a chart is drawn from: bar slots, label spacing and point lookups.
 */
internal object ChartGeometry {
    /** Share of a slot a single bar occupies. */
    const val SINGLE_SHARE = 0.5f

    /** Share of a slot a grouped set of bars occupies. */
    const val GROUP_SHARE = 0.625f
    const val MONTHS_OF_YEAR = 12

    /** A month axis labels at least every third month. */
    const val QUARTER_STRIDE = 3

    fun bar(area: PlotArea, scale: ChartScale, place: BarPlace, value: Double, gap: Float): BarSlot {
        // Width 300 with 3 categories gives slots of 100. A single series draws a bar 50 wide, 25
        // in from the slot's left.
        val slot = area.width / place.count
        val share = if (place.seriesCount == 1) SINGLE_SHARE else GROUP_SHARE
        val group = slot * share
        val gaps = gap * (place.seriesCount - 1)
        // Gaps wider than the group leave bars of zero width rather than negative ones.
        val width = ((group - gaps) / place.seriesCount).coerceAtLeast(0f)
        // Spreads the series so the last bar's right edge meets the group's right edge.
        val step = if (place.seriesCount == 1) 0f else (group - width) / (place.seriesCount - 1)
        val left = area.left + slot * place.index + (slot - group) / 2 + step * place.series
        // Bars grow from zero, or from the nearest edge when zero is off the scale.
        val base = area.y(scale, 0.0.coerceIn(scale.min, scale.max))
        val tip = area.y(scale, value)
        // Ordered so the top is never greater than the bottom, whichever side of the base the
        // value lies.
        return BarSlot(left, left + width, min(base, tip), max(base, tip))
    }

    /** How many categories apart labels must be so the widest one fits. */
    fun labelStride(count: Int, widestLabel: Float, available: Float): Int {
        if (available <= 0f || count <= 1) return 1
        // For example, 10 labels 40 wide in 200 gives a stride of 2. The stride never exceeds the
        // count.
        val fits = ceil(count * widestLabel / available).toInt().coerceIn(1, count)
        return if (count == MONTHS_OF_YEAR) max(fits, QUARTER_STRIDE) else fits
    }

    /** Index and left edge of each label drawn, skipping any that would overlap the previous one. */
    fun categoryLabels(
        centers: List<Float>,
        widths: List<Float>,
        stride: Int,
        canvas: Float,
        gap: Float,
    ): List<Pair<Int, Float>> {
        val drawn = mutableListOf<Pair<Int, Float>>()
        var end = Float.NEGATIVE_INFINITY
        // A stride below 1 is treated as 1.
        for (index in 0..centers.lastIndex step stride.coerceAtLeast(1)) {
            val width = widths[index]
            // Labels are kept inside the canvas. One wider than the canvas is pinned at zero.
            val x = (centers[index] - width / 2f).coerceIn(0f, (canvas - width).coerceAtLeast(0f))
            // The first label is always drawn, since end starts at negative infinity.
            if (x < end + gap) continue
            drawn += index to x
            end = x + width
        }
        return drawn
    }

    /**
     * Maps indexOfLast's -1 to null when every value is missing.
     */
    fun lastValue(values: List<Double?>): Int? =
        values.indexOfLast { it != null }.takeIf { it >= 0 }

    /** Whether the value at [index] has no value on either side. */
    fun isolated(values: List<Double?>, index: Int): Boolean =
        values[index] != null && values.getOrNull(index - 1) == null && values.getOrNull(index + 1) == null
}
