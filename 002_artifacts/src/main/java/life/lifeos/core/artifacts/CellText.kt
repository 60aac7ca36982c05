package life.lifeos.core.artifacts

/** The display text of one cell: shared strings, booleans, and date serials. */
class CellText(
    private val shared: Map<Int, String>,
    private val styles: XlsxStyles,
    private val date1904: Boolean,
) {
    fun of(cell: RawCell): String =
        when (cell.type) {
            "s" -> cell.value.trim().toIntOrNull()?.let { shared[it] } ?: ""
            "b" -> if (cell.value.trim() == "1") "TRUE" else "FALSE"
            // A number in a date-styled cell is a date serial.
            "n", null -> number(cell)
            // Any other type already holds its text.
            else -> cell.value
        }

    private fun number(cell: RawCell): String {
        val serial = cell.value.trim().toDoubleOrNull()
        // A non-numeric value, a cell with no style or a non-date style keeps its raw text.
        if (serial == null || cell.style == null || !styles.isDate(cell.style)) return cell.value
        return SerialDates.text(serial, date1904) ?: cell.value
    }
}
