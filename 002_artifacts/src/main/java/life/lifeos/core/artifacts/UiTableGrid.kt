/*
 * Lays out table cells as a grid: each column takes the widest intrinsic width among its cells,
 * capped at a limit, and a bounded viewport's spare width goes to the first column. Each row takes
 * the height of its tallest cell, and rows are placed top to bottom. Measuring also writes the
 * head height, row bottoms, scroll stops and content end into the shared frame. When the first
 * column is pinned, placement moves it with the scroll value and clips the scrolling cells that
 * pass under it.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import life.lifeos.core.designsystem.Metrics

/**
 * Cells arrive row by row, with columns cells to a row; the last row may hold fewer.
 */
class UiTableGrid(
    private val columns: Int,
    private val spacing: UiTableSpacing,
    private val scroll: ScrollState,
    private val frame: UiTableFrame,
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Example: widths [100, 200], gap 8 and edge 16 give content 340, so a viewport of 400
        // leaves 60 spare and the widths become [160, 200].
        val widths = fill(widths(measurables, limit(frame.viewport)), frame.viewport)
        val rows = measurables.chunked(columns)
        val heights = rows.map { rowHeight(it, widths) }
        val placeables = rows.mapIndexed { row, cells ->
            cells.mapIndexed { column, cell ->
                cell.measure(Constraints.fixed(widths[column], heights[row]))
            }
        }
        // With no rows the head height is 0.
        frame.head = heights.firstOrNull() ?: 0
        // Heights [20, 30, 40] give running bottoms [20, 50, 90], and dropping the first leaves
        // [50, 90].
        frame.bottoms = heights.runningReduce { above, height -> above + height }.drop(1)
        frame.stops = stops(widths)
        frame.end = content(widths)
        // In a bounded viewport the reported width may exceed the content, so the furthest scroll
        // can land on a stop: content 1000, viewport 400 and stops [0, 150, 700] give 700 + 400 =
        // 1100.
        val width = if (frame.viewport == Constraints.Infinity) frame.end
            else maxOf(frame.end, settled(frame.end, frame.viewport, frame.stops))
        return layout(width, heights.sum()) {
            var y = 0
            placeables.forEachIndexed { row, cells ->
                place(cells, widths, y)
                y += heights[row]
            }
        }
    }

    /**
     * The widest a column may grow: the inline card width, and within a bounded
     * viewport no more than two thirds of it.
     */
    private fun Density.limit(viewport: Int): Int {
        val card = Metrics.inlineCardWidth.roundToPx()
        return if (viewport == Constraints.Infinity) card else minOf(card, viewport * 2 / 3)
    }

    private fun Placeable.PlacementScope.place(cells: List<Placeable>, widths: List<Int>, y: Int) {
        // A pinned column is offset by the scroll amount, so it stays in view, and is drawn at
        // z-index 1 above the scrolling cells.
        val shift = if (spacing.pinned) scroll.value else 0
        // The middle of the gap after the first column, where scrolling cells start to be hidden.
        val boundary = spacing.edge + widths[0] + spacing.gap / 2
        var x = spacing.edge
        cells.forEachIndexed { column, cell ->
            if (!spacing.pinned || column == 0) {
                if (spacing.pinned) cell.placeRelative(x + shift, y, 1f)
                else cell.placeRelative(x, y)
            } else {
                // Example: boundary 120, shift 50 and a cell at x 124 give 46 pixels hidden, and
                // nothing is hidden once the result falls to 0 or below.
                val hidden = (boundary + shift - x).coerceAtLeast(0)
                cell.placeRelativeWithLayer(x, y) {
                    clip = hidden > 0
                    shape = UncoveredPart(hidden.toFloat())
                }
            }
            x += widths[column] + spacing.gap
        }
    }

    /**
     * Intrinsic width uses the unbounded cap and no fill, so it reports only what the content
     * needs.
     */
    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int = content(widths(measurables, limit(Constraints.Infinity)))

    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int,
    ): Int = maxIntrinsicWidth(measurables, height)

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ): Int {
        // The given width stands in for the viewport when capping the columns.
        val widths = widths(measurables, limit(width))
        return measurables.chunked(columns).sumOf { rowHeight(it, widths) }
    }

    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int,
    ): Int = maxIntrinsicHeight(measurables, width)

    /**
     * The viewport when the content fits; otherwise the furthest scroll moved on
     * to the first stop at or past it, plus the viewport.
     */
    private fun settled(content: Int, viewport: Int, starts: List<Int>): Int {
        if (content <= viewport) return viewport
        val max = content - viewport
        return (starts.firstOrNull { it >= max } ?: max) + viewport
    }

    /** Where each column start scrolls to, measured from the first scrolling
     * column - a pinned first column has no stop of its own. */
    private fun stops(widths: List<Int>): List<Int> {
        // Widths [100, 200, 150], edge 16 and gap 8 give starts [16, 124, 332].
        val columnStart = widths.indices.map { column ->
            spacing.edge + widths.take(column).sum() + spacing.gap * column
        }
        val first = if (spacing.pinned) 1 else 0
        val anchor = columnStart.getOrNull(first) ?: return emptyList()
        // With the first column pinned, those starts become [0, 208].
        return columnStart.drop(first).map { it - anchor }
    }

    /**
     * Gaps are counted only between columns, so no columns give just the two edges.
     */
    private fun content(widths: List<Int>): Int =
        widths.sum() + spacing.gap * (widths.size - 1).coerceAtLeast(0) + spacing.edge * 2

    /** Gives whatever a bounded viewport has left over to the first column, so
     * the table reaches the full width.
     */
    private fun fill(widths: List<Int>, viewport: Int): List<Int> {
        if (viewport == Constraints.Infinity) return widths
        if (widths.isEmpty()) return widths
        val spare = viewport - content(widths)
        // Content that already fills or overflows the viewport keeps its widths.
        if (spare <= 0) return widths
        return widths.mapIndexed { index, width -> if (index == 0) width + spare else width }
    }

    /** The widest each column wants, capped at the limit. */
    private fun widths(cells: List<IntrinsicMeasurable>, limit: Int): List<Int> =
        (0 until columns).map { column ->
            (column until cells.size step columns)
                .maxOf { cells[it].maxIntrinsicWidth(Constraints.Infinity) }
                .coerceAtMost(limit)
        }

    /**
     * Each cell's height is asked at its own column width, and a short last row uses only its own
     * cells.
     */
    private fun rowHeight(cells: List<IntrinsicMeasurable>, widths: List<Int>): Int =
        cells.indices.maxOf { cells[it].maxIntrinsicHeight(widths[it]) }
}
