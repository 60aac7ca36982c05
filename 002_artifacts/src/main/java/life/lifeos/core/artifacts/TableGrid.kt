/*
 * Lays out child cells as a grid, filling rows left to right with `columns` cells each. Every
 * column is as wide as its widest cell's max intrinsic width, capped by `limit`, and every row is
 * as tall as its tallest cell at those widths. Each cell is then measured to exactly its column
 * and row size and placed at running offsets. `viewport` changes only the cap used in `measure`;
 * the intrinsic queries ignore it.
 */
package life.lifeos.core.artifacts

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import life.lifeos.core.designsystem.Metrics

class TableGrid(private val columns: Int) : MeasurePolicy {
    /**
     * Int.MAX_VALUE means no viewport is known, so `limit` uses the inline card width alone.
     */
    var viewport = Int.MAX_VALUE

    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // The incoming constraints are not used here, so the grid's size comes only from its cells
        // and the cap.
        val cells = widths(measurables, limit(viewport))
        val rows = measurables.chunked(columns)
        val heights = rows.map { rowHeight(it, cells) }
        // Fixed constraints make every cell in a column and row share one size, even if its
        // content is smaller.
        val placed = rows.mapIndexed { index, row -> row.mapIndexed { column, cell -> cell.measure(Constraints.fixed(cells[column], heights[index])) } }
        return layout(cells.sum(), heights.sum()) {
            var top = 0
            placed.forEachIndexed { index, row ->
                var left = 0
                row.forEachIndexed { column, cell ->
                    cell.placeRelative(left, top)
                    left += cells[column]
                }
                top += heights[index]
            }
        }
    }

    override fun IntrinsicMeasureScope.minIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Int) = maxIntrinsicWidth(measurables, height)
    /**
     * Min and max intrinsic widths are the same, and they use the cap with no viewport share.
     */
    override fun IntrinsicMeasureScope.maxIntrinsicWidth(measurables: List<IntrinsicMeasurable>, height: Int) = widths(measurables, limit(Int.MAX_VALUE)).sum()

    override fun IntrinsicMeasureScope.minIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Int) = maxIntrinsicHeight(measurables, width)
    override fun IntrinsicMeasureScope.maxIntrinsicHeight(measurables: List<IntrinsicMeasurable>, width: Int): Int {
        val sizes = widths(measurables, limit(width))
        return measurables.chunked(columns).sumOf { rowHeight(it, sizes) }
    }

    // Column width cap: the inline card width, or two thirds of a known viewport if smaller.
    private fun Density.limit(available: Int): Int {
        val capped = Metrics.inlineCardWidth.roundToPx()
        // Example: with an inline card width of 600 px and a viewport of 600, this gives min(600,
        // 400) = 400.
        return if (available == Int.MAX_VALUE) capped else minOf(capped, available * 2 / 3)
    }

    private fun widths(cells: List<IntrinsicMeasurable>, limit: Int) = (0 until columns).map { column ->
        (column until cells.size step columns).maxOf { index -> cells[index].maxIntrinsicWidth(Int.MAX_VALUE) }.coerceAtMost(limit)
    }

    /**
     * A short last row only covers its own columns, because it iterates over that row's cells.
     */
    private fun rowHeight(cells: List<IntrinsicMeasurable>, widths: List<Int>) = cells.indices.maxOf { column -> cells[column].maxIntrinsicHeight(widths[column]) }
}
