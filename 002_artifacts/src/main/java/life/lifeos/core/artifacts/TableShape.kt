/*
 * Row and column counts of a table; `TableText` excludes the header from `rows`.
 */
package life.lifeos.core.artifacts

data class TableShape(val rows: Int, val columns: Int)
