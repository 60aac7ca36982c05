package life.lifeos.core.artifacts

/** A delimited file read for display. */
class TextTable(
    val header: List<String>,
    val rows: List<List<String>>,
    val shape: TableShape,
) {
    /** True when the file has more rows than are held. */
    val truncated: Boolean get() = rows.size < shape.rows
}
