package life.lifeos.core.artifacts

import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

/**
 * Lays children out side by side, each sized by its [UiRowCell]: rigid children keep their widest,
 * text children grow from their narrowest towards their widest, and shares take what is left.
 * When even the narrowest widths don't fit, the children are stacked vertically instead.
 */
internal class UiRowPolicy(
    private val cells: List<UiRowCell>,
    private val gap: Dp,
    private val align: Alignment.Vertical,
) : MeasurePolicy {

    /** Past the end of [cells] is `Rigid`: nothing steals its width. */
    private fun cell(index: Int): UiRowCell = if (index in cells.indices) cells[index] else UiRowCell.Rigid

    /** A child's floor — where it may never be compressed below. */
    private fun least(index: Int, child: IntrinsicMeasurable): Int =
        if (cell(index) == UiRowCell.Rigid) {
            child.maxIntrinsicWidth(Constraints.Infinity)
        } else {
            child.minIntrinsicWidth(Constraints.Infinity)
        }

    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        if (measurables.isEmpty()) return layout(constraints.minWidth, constraints.minHeight) {}

        val gapPx = gap.roundToPx()
        val gaps = gapPx * (measurables.size - 1)
        val ownWidths = widths(measurables, constraints.hasBoundedWidth, constraints.maxWidth, gapPx)

        // The floors don't fit side by side: stack the children vertically.
        if (ownWidths == null) return column(measurables, constraints, gapPx)

        val placeables = measurables.mapIndexed { index, child ->
            val w = ownWidths[index]
            // An exact width pins each child to the width computed for it, while its height stays
            // free up to the row's limit.
            child.measure(Constraints(minWidth = w, maxWidth = w, minHeight = 0, maxHeight = constraints.maxHeight))
        }
        var height = placeables.maxOf { it.height }

        // A bounded row with a `Share` child takes every pixel it was given.
        val spans = constraints.hasBoundedWidth &&
            (0 until measurables.size).any { cell(it) == UiRowCell.Share }
        // Without a `Share` child, or on an unbounded axis, the row is only as wide as its
        // children plus gaps.
        val width = if (spans) constraints.maxWidth else placeables.sumOf { it.width } + gaps
        val laidWidth = width.coerceIn(constraints.minWidth, constraints.maxWidth)
        height = height.coerceIn(constraints.minHeight, constraints.maxHeight)

        return layout(laidWidth, height) {
            var x = 0
            placeables.forEach { placeable ->
                placeable.place(x, align.align(placeable.height, height))
                x += placeable.width + gapPx
            }
        }
    }

    /**
     * Every child's width. On an unbounded axis each child gets its natural width (never below its
     * floor). When bounded, each child starts at its floor, `Text` children then grow towards their
     * natural width, and whatever is left is split among the `Share` children. Returns `null` when the
     * floors alone don't fit into [maxWidth].
     */
    private fun widths(measurables: List<IntrinsicMeasurable>, bounded: Boolean, maxWidth: Int, gapPx: Int): List<Int>? {
        val gaps = gapPx * (measurables.size - 1)
        val minWidths = measurables.mapIndexed { index, child -> least(index, child) }
        val natural = measurables.map { it.maxIntrinsicWidth(Constraints.Infinity) }
        if (!bounded) {
            return natural.mapIndexed { index, width ->
                maxOf(width, minWidths[index])
            }
        }

        // A null result sends measure to the stacked column.
        if (minWidths.sum() + gaps > maxWidth) return null

        val assigned = minWidths.toMutableList()
        var remaining = maxWidth - gaps - assigned.sum()

        // Text children below their natural width grow first, in even steps.
        val texts = measurables.indices.filter { cell(it) == UiRowCell.Text }
            .filter { natural[it] > assigned[it] }
        var growing = texts
        while (remaining > 0 && growing.isNotEmpty()) {
            // At least one pixel per pass, so leftovers smaller than the number of growers still
            // go out. With 5 left and three growers, each gets 1 on the first pass and the first
            // two get 1 more on the second.
            val share = maxOf(1, remaining / growing.size)
            growing.forEach { index ->
                val grant = minOf(share, minOf(natural[index] - assigned[index], remaining))
                assigned[index] += grant
                remaining -= grant
            }
            // Children that reached their natural width drop out. Each pass grants at least one
            // pixel while anything remains, so the loop ends.
            growing = growing.filter { natural[it] > assigned[it] }
        }

        // What is left divides among the `Share`s, the first ones taking the remainder pixels.
        val flexible = measurables.indices.filter { cell(it) == UiRowCell.Share }
        // 7 pixels over three shares gives 3, 2, 2. With no `Share` child the leftover is simply
        // not assigned.
        flexible.forEachIndexed { rank, index ->
            assigned[index] += remaining / flexible.size + if (rank < remaining % flexible.size) 1 else 0
        }

        return assigned
    }

    /** The fallback when the children don't fit side by side: one child above the other. */
    private fun MeasureScope.column(measurables: List<Measurable>, constraints: Constraints, gapPx: Int): MeasureResult {
        // Unbounded height, so stacked children are measured at their natural height before the
        // total is clamped.
        val loose = constraints.copy(minWidth = 0, minHeight = 0, maxHeight = Constraints.Infinity)
        val placeables = measurables.mapIndexed { index, child ->
            child.measure(
                if (cell(index) == UiRowCell.Share) loose.copy(minWidth = constraints.maxWidth) else loose,
            )
        }
        val height = (placeables.sumOf { it.height } + gapPx * (placeables.size - 1))
            .coerceIn(constraints.minHeight, constraints.maxHeight)
        // Only reached when widths returned null, which needs a bounded width, so maxWidth is
        // finite here.
        return layout(constraints.maxWidth, height) {
            var y = 0
            placeables.forEach { placeable ->
                placeable.place(0, y)
                y += placeable.height + gapPx
            }
        }
    }

    override fun IntrinsicMeasureScope.minIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Int): Int =
        // The row can shrink until it stacks; its widest floor is the least it needs.
        measurables.mapIndexed { index, child -> least(index, child) }.maxOrNull() ?: 0

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Int): Int =
        measurables.sumOf { it.maxIntrinsicWidth(height) } + gap.roundToPx() * (measurables.size - 1).coerceAtLeast(0)

    override fun IntrinsicMeasureScope.minIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Int): Int =
        height(measurables, width) { child, at -> child.minIntrinsicHeight(at) }

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Int): Int =
        height(measurables, width) { child, at -> child.maxIntrinsicHeight(at) }

    /**
     * A row is as tall as its tallest child at the width [widths] would give it. When the children
     * don't fit side by side they stack, so their heights and gaps add up.
     */
    private fun IntrinsicMeasureScope.height(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
        of: (IntrinsicMeasurable, Int) -> Int,
    ): Int {
        if (measurables.isEmpty()) return 0
        val gapPx = gap.roundToPx()
        val bounded = width != Constraints.Infinity
        val widths = widths(measurables, bounded, width, gapPx) ?: run {
            // Too narrow to lay out side by side: the children stack.
            return measurables.sumOf { of(it, width) } + gapPx * (measurables.size - 1)
        }
        return measurables.indices.maxOf { index -> of(measurables[index], widths[index]) }
    }
}
