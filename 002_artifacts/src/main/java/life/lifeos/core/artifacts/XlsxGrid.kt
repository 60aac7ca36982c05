package life.lifeos.core.artifacts

/** One sheet, parsed into sparse rows of cells. */
class XlsxGrid(
    private val rows: List<List<RawCell>>,
    // Number of records in the sheet, header included.
    private val records: Int,
    private val width: Int,
) {
    /**
     * Only t="s" cells hold shared-string indices. Values that do not parse as integers are
     * skipped.
     */
    fun sharedIndices(): Set<Int> =
        rows
            .flatten()
            .filter { it.type == "s" }
            .mapNotNullTo(mutableSetOf()) { it.value.trim().toIntOrNull() }

    /**
     * Sparse rows become a rectangle only here: each line is as wide as its
     * rightmost cell, and the first line is the header.
     */
    fun table(text: CellText): TextTable {
        val lines = rows.map { it.line(text) }
        return TextTable(
            header = lines.firstOrNull().orEmpty(),
            rows = lines.drop(1),
            shape = TableShape(maxOf(0, records - 1), width),
        )
    }

    /**
     * Cells at columns 0 and 3 give a line of 4 entries, with "" in the gaps.
     */
    private fun List<RawCell>.line(text: CellText): List<String> =
        MutableList(maxOf { it.column } + 1) { "" }
            .also { line -> forEach { line[it.column] = text.of(it) } }
}
