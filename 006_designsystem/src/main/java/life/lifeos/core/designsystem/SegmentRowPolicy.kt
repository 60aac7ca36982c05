/*
 * Measures a row of segments plus an optional indicator child, which is told apart by its layout
 * id. measure leaves the indicator out, reads each segment's natural width, passes those widths
 * and the width left over to segmentWidths, and then measures each segment at exactly its share.
 * The running x positions go both to segment placement and to SegmentSlide.measure, so the
 * indicator is sized and placed from the same segment positions. Each intrinsic override also
 * skips the indicator.
 */
package life.lifeos.core.designsystem

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.math.min

/**
 * Lays the segments out side by side, with widths shared out by [segmentWidths], and places the
 * sliding indicator underneath them.
 */
internal class SegmentRowPolicy(
    private val inset: SegmentInset,
    private val slide: SegmentSlide,
    private val gap: Int,
    private val slack: Int,
) : MeasurePolicy {

    override fun MeasureScope.measure(
        all: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val segments = all.filterNot(IntrinsicMeasurable::isIndicator)
        val n = segments.size
        val pad = gap + inset.side
        val natural = segments.map { it.maxIntrinsicWidth(constraints.maxHeight) }
        // Width left for the segments once end padding and inner gaps are taken off. For example,
        // minWidth 300, gap 4, side 8 and three segments give pad 12 and a budget of 300 - 24 - 8
        // = 268. Under a zero minWidth the budget is clamped to 0.
        val budget = (constraints.minWidth - pad * 2 - gap * (n - 1)).coerceAtLeast(0)
        val widths = segmentWidths(natural, budget, slack)
        val placeables =
            segments.mapIndexed { i, segment ->
                segment.measure(
                    Constraints.fixedWidth(widths[i]).copy(
                        minHeight = constraints.minHeight,
                        maxHeight = constraints.maxHeight,
                    ),
                )
            }
        // The row never reports less than minWidth, and the clamp keeps an empty row from
        // subtracting a gap.
        val width =
            maxOf(widths.sum() + gap * (n - 1).coerceAtLeast(0) + pad * 2, constraints.minWidth)
        val height = maxOf(placeables.maxOfOrNull { it.height } ?: 0, constraints.minHeight)
        // Left edges of the segments, starting at pad, hold n + 1 values, and the last one is not
        // used for placement. For example, pad 12, gap 4 and widths 80 and 90 give 12, 96 and 190.
        val xs = placeables.runningFold(pad) { x, placeable -> x + placeable.width + gap }
        // This is null unless the indicator is composed and a slide is running.
        val sliding = slide.measure(all.firstOrNull(IntrinsicMeasurable::isIndicator), placeables, xs)
        return layout(width, height) {
            // Under, so the fill sits behind the label it colours.
            sliding?.let { it.placeable.place(it.x, (height - it.placeable.height) / 2, -1f) }
            placeables.forEachIndexed { i, placeable ->
                placeable.place(xs[i], (height - placeable.height) / 2)
            }
        }
    }

    // Natural widths of all segments plus a gap between them and at both ends.
    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int {
        val segments = measurables.filterNot(IntrinsicMeasurable::isIndicator)
        return segments.sumOf { it.maxIntrinsicWidth(height) } + gap * (segments.size + 1)
    }

    // Either equal shares of the widest segment less the slack, or the natural widths, whichever is smaller.
    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int {
        val natural = measurables.filterNot(IntrinsicMeasurable::isIndicator).map { it.maxIntrinsicWidth(height) }
        // With natural widths 60 and 100 and slack 10, equal is 2 * 90 = 180. The sum of 160 is
        // smaller, so the method returns 160 plus three gaps.
        val equal = natural.size * ((natural.maxOrNull() ?: 0) - slack).coerceAtLeast(0)
        return min(equal, natural.sum()) + gap * (natural.size + 1)
    }

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ) = measurables.filterNot(IntrinsicMeasurable::isIndicator).maxOfOrNull {
        it.maxIntrinsicHeight(Constraints.Infinity)
    } ?: 0

    /**
     * Segments do not wrap, so the minimum height is the same as the maximum height.
     */
    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ) = maxIntrinsicHeight(measurables, width)
}
