package life.lifeos.core.artifacts

import java.util.zip.ZipFile
import org.xml.sax.helpers.DefaultHandler
import org.xml.sax.Attributes

/**
 * The parts of an `.xlsx` package this reader decodes.
 *
 * Every part is parsed through [SafeXml] and capped at [MAX_PART_BYTES]. Each
 * sheet's `r:id` is followed to its part path through the workbook rels, falling
 * back to `sheet{i}.xml` when the rels do not name it.
 */
class XlsxParts(
    private val zip: ZipFile,
) {
    /**
     * Sheets in workbook order with their names and the paths to their bytes.
     *
     * A workbook without any sheets is reported as corrupt.
     */
    fun workbook(): XlsxWorkbook {
        // Without a rels part, every sheet falls back to its positional path.
        val rels = parse(RELATIONS, RelationsHandler())?.targets.orEmpty()
        val book = parse(WORKBOOK, WorkbookHandler()) ?: throw corrupt("no_workbook")
        val sheets =
            book.sheets.mapIndexed { i, (name, rid) ->
                XlsxSheetRef(name, rels[rid]?.partPath() ?: "xl/worksheets/sheet${i + 1}.xml")
            }
        if (sheets.isEmpty()) throw corrupt("no_sheets")
        return XlsxWorkbook(sheets, book.date1904)
    }

    fun sheet(
        path: String,
        keep: Int,
    ): XlsxGrid = parse(path, SheetHandler(keep))?.grid() ?: throw corrupt("no_sheet")

    fun sharedStrings(needed: Set<Int>): Map<Int, String> {
        if (needed.isEmpty()) return emptyMap()
        // Indices are needed here, so an absent shared-strings part makes the book corrupt.
        val shared = parse(SHARED_STRINGS, SharedStringsHandler(needed))?.found
        return shared ?: throw corrupt("no_shared_strings")
    }

    /** The workbook's styles, or the ones that change nothing. */
    fun styles(): XlsxStyles = parse(STYLES, StylesHandler())?.styles() ?: XlsxStyles.plain

    private fun <H : DefaultHandler> parse(
        path: String,
        handler: H,
    ): H? {
        // Absent parts yield null, and each caller decides whether that is fatal or has a default.
        val entry = zip.getEntry(path) ?: return null
        // Each part is capped before it is parsed.
        LimitedStream(zip.getInputStream(entry), MAX_PART_BYTES).use { SafeXml.parse(it, handler) }
        return handler
    }

    /**
     * Absolute targets drop the leading slash. Relative ones resolve under xl/: "worksheets/a.xml"
     * becomes "xl/worksheets/a.xml".
     */
    private fun String.partPath(): String = if (startsWith("/")) drop(1) else "xl/$this"

    private fun corrupt(reason: String) = SpreadsheetUnreadable(SpreadsheetUnreadable.Kind.Corrupt, reason)

    private companion object {
        /** Largest part that is decoded. */
        const val MAX_PART_BYTES = 128L * 1024 * 1024
        const val WORKBOOK = "xl/workbook.xml"
        const val RELATIONS = "xl/_rels/workbook.xml.rels"
        const val SHARED_STRINGS = "xl/sharedStrings.xml"
        const val STYLES = "xl/styles.xml"
    }
}

/** The value of the attribute whose local name is [name], regardless of namespace prefix. */
fun Attributes.named(name: String): String? {
    // The first attribute with that local name wins, whatever its prefix.
    for (i in 0 until length) {
        if (getQName(i).localName == name) return getValue(i)
    }
    return null
}
