package life.lifeos.feature.artifactviewer

import life.lifeos.core.artifacts.TextTable
import life.lifeos.core.designsystem.DataCell
import life.lifeos.core.designsystem.DataColumn

/**
 * The viewer's table in the `:core:designsystem` data-table shapes, with the
 * header row applied as column labels. A row may be longer than the header, so
 * the column set covers the widest row.
 */
class TableCells(
    val columns: List<DataColumn>,
    val rows: List<List<DataCell>>,
) {
    companion object {
        /**
         * Every cell keeps its own text, the widest row sizes the column set, and
         * a missing header cell becomes an empty label.
         */
        fun of(table: TextTable): TableCells {
            // With a 2-cell header and rows of 3 and 1 cells, width is 3; an empty header with no
            // rows gives no columns.
            val width = maxOf(table.header.size, table.rows.maxOfOrNull { it.size } ?: 0)
            val columns = List(width) { index ->
                DataColumn(table.header.getOrNull(index) ?: "")
            }
            // Rows are not padded to the column count, so a short row keeps fewer cells.
            val rows = table.rows.map { row -> row.map { cell -> DataCell(cell) } }
            return TableCells(columns, rows)
        }
    }
}
