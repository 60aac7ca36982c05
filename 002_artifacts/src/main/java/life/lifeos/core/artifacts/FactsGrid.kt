package life.lifeos.core.artifacts

import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

/**
 * Lays out its children in rows of a label, a value and an optional divider.
 *
 * When every label and every value fits into half of the width (less [gap]), each pair shares a line
 * on a common baseline, the label at the start and the value at the end. Otherwise every row stacks
 * its value below its label, [stackGap] apart. Each row is padded by [pad] above and below, and its
 * divider spans the full width beneath it.
 */
internal class FactsGrid(private val gap: Int, private val pad: Int, private val stackGap: Int) :
    MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val rows = rows(measurables)
        // Without a bounded width, take the width the widest row needs.
        val width =
            if (constraints.hasBoundedWidth) constraints.maxWidth
            else rows.widest()
        // Whether pairs share a line is decided once for the whole group.
        val half = ((width - gap) / 2).coerceAtLeast(0)
        // One cell too wide stacks every row. Example: width 300, gap 20 gives half 140, so a
        // 150-wide label stacks the whole group.
        val inline = rows.fitsInline(half)

        // Inline cells may take up to half, stacked cells the full width; none has a minimum
        // width.
        val placed =
            rows.map { row ->
                val limit = if (inline) half else width
                val label = row.label.measure(Constraints(maxWidth = limit))
                val value = row.value.measure(Constraints(maxWidth = limit))
                // A divider takes the full width of the grid.
                Placed(label, value, row.divider?.measure(Constraints.fixedWidth(width)))
            }
        // The total is clamped to the constraints, so rows past maxHeight are still placed but lie
        // outside the reported bounds.
        val height = placed.sumOf { it.height(inline) }
        return layout(width, height.coerceIn(constraints.minHeight, constraints.maxHeight)) {
            // Rows advance by the same height(inline) that was summed, so the placement fills
            // exactly the measured height.
            var top = 0
            placed.forEach { row ->
                row.place(this, top, inline, width)
                top += row.height(inline)
            }
        }
    }

    /**
     * Example: widest label 50, widest value 80 and gap 20 give 180, and (180 - 20) / 2 = 80, so
     * every pair fits inline at that width.
     */
    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int {
        // The width at which every pair shares a line.
        return rows(measurables).widest()
    }

    /**
     * The width of the widest single cell, at which rows stack.
     */
    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ) = rows(measurables).maxOfOrNull {
        maxOf(it.label.minIntrinsicWidth(height), it.value.minIntrinsicWidth(height))
    } ?: 0

    /**
     * The height of the grid at [width], worked out the same way as the height that measurement gives.
     */
    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ): Int {
        val rows = rows(measurables)
        // Constraints.Infinity marks an unbounded width query.
        val bounded = width != Constraints.Infinity
        val half = if (bounded) ((width - gap) / 2).coerceAtLeast(0) else Constraints.Infinity
        // Without a bounded width there is nothing to overflow, so the pairs share a line.
        val inline = !bounded || rows.fitsInline(half)
        return rows.sumOf { row ->
            val label = row.label.maxIntrinsicHeight(if (inline) half else width)
            val value = row.value.maxIntrinsicHeight(if (inline) half else width)
            pad * 2 + (if (inline) maxOf(label, value) else label + stackGap + value) +
                (row.divider?.maxIntrinsicHeight(width) ?: 0)
        }
    }

    /**
     * Rows have no flexible height, so the minimum equals the maximum.
     */
    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ) = maxIntrinsicHeight(measurables, width)

    // Cells come in groups of label, value and optional divider; a trailing cell without a value is dropped.
    private fun <T : IntrinsicMeasurable> rows(cells: List<T>) =
        cells.chunked(3).filter { it.size >= 2 }.map { row ->
            Row(row[0], row[1], row.getOrNull(2))
        }

    /**
     * Widths are asked at unbounded height, so text is measured unwrapped.
     */
    private fun List<Row<*>>.widest() =
        maxOfOrNull { 2 * maxOf(it.label.maxIntrinsicWidth(Int.MAX_VALUE), it.value.maxIntrinsicWidth(Int.MAX_VALUE)) + gap } ?: 0

    // Whether every label and every value fits into [half] at its unwrapped width.
    private fun List<Row<*>>.fitsInline(half: Int) =
        all {
            it.label.maxIntrinsicWidth(Int.MAX_VALUE) <= half &&
                it.value.maxIntrinsicWidth(Int.MAX_VALUE) <= half
        }

    private class Row<T : IntrinsicMeasurable>(
        val label: T,
        val value: T,
        /** Drawn below the row, or nothing when the cells give none. */
        val divider: T?,
    )

    /**
     * A measured row. Its inline body height follows from the baselines and is worked out once here.
     */
    private inner class Placed(val label: Placeable, val value: Placeable, val divider: Placeable?) {
        /**
         * Example: label baseline 10, height 14; value baseline 16, height 20. The shared baseline
         * is 16, the label ends at 16 - 10 + 14 = 20 and the body is 20.
         */
        private val baseline = maxOf(label.baseline(), value.baseline())

        // Inline, the pair shares one baseline; the body reaches down to the lower of the two bottoms.
        private val inlineBody = maxOf(
            baseline - label.baseline() + label.height,
            baseline - value.baseline() + value.height,
        )

        fun height(inline: Boolean) =
            pad * 2 + (if (inline) inlineBody else label.height + stackGap + value.height) + (divider?.height ?: 0)

        fun place(scope: Placeable.PlacementScope, top: Int, inline: Boolean, width: Int) = with(scope) {
            val body = top + pad
            if (inline) {
                // Label at the start and value at the end, both on the shared baseline.
                label.placeRelative(0, body + baseline - label.baseline())
                // The value is right-aligned. placeRelative mirrors both cells in right-to-left
                // layouts.
                value.placeRelative(width - value.width, body + baseline - value.baseline())
            } else {
                // The value stacks below its label.
                label.placeRelative(0, body)
                value.placeRelative(0, body + label.height + stackGap)
            }
            // The divider sits at the bottom of the row, below the lower pad.
            divider?.let { it.placeRelative(0, top + height(inline) - divider.height) }
        }

        /** The first baseline, or 0 for a part that has none. */
        private fun Placeable.baseline(): Int {
            val baseline = this[FirstBaseline]
            // A part without a baseline counts as 0, so its top lines up with the shared baseline.
            return if (baseline != AlignmentLine.Unspecified) baseline else 0
        }
    }
}
