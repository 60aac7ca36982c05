package life.lifeos.core.artifacts

/** A workbook mid-browse: which sheet is open, and the table read off it. */
class SpreadsheetBook(
    /** The workbook's sheet names, in tab order. */
    val sheets: List<String>,
    /** Index into [sheets] of the sheet being shown. */
    val sheet: Int,
    val table: TextTable,
)
