package life.lifeos.core.artifacts

import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipException
import java.util.zip.ZipFile
import life.lifeos.core.contracts.RoomArtifact
import org.xml.sax.SAXException

/**
 * Reads `.xlsx` workbooks into a [SpreadsheetBook].
 *
 * One book per workbook: [read] takes the index of the sheet to show and lists the
 * names of all sheets alongside it.
 *
 * `t="s"` cells carry an index into `xl/sharedStrings.xml`, not text, so shared
 * strings are resolved here while the file is still open.
 *
 * Password-protected workbooks arrive wrapped in an OLE container rather than a
 * zip, and are reported as encrypted.
 */
object XlsxBook {
    /** The widest thing laid out as a table. */
    const val MAX_COLUMNS = 256

    fun isXlsx(artifact: RoomArtifact): Boolean =
        ArtifactMime.canonical(artifact.mime) == MIME ||
            ArtifactFileKind.fileExtension(artifact.name) == "xlsx"

    fun read(
        file: File,
        sheet: Int = 0,
        // How many records of the sheet are kept.
        keep: Int = 5000,
    ): SpreadsheetBook {
        // Checked before ZipFile opens the file. Otherwise an encrypted workbook would surface as
        // a corrupt "not_a_zip".
        if (protectedByPassword(file)) {
            throw SpreadsheetUnreadable(
                SpreadsheetUnreadable.Kind.Encrypted,
                "ole_container",
            )
        }
        try {
            return ZipFile(file).use { read(XlsxParts(it), sheet, keep) }
        } catch (broken: ZipException) {
            throw SpreadsheetUnreadable(SpreadsheetUnreadable.Kind.Corrupt, "not_a_zip", broken)
        } catch (broken: SAXException) {
            throw SpreadsheetUnreadable(
                SpreadsheetUnreadable.Kind.Corrupt,
                "xml_${broken.message ?: "invalid"}",
                broken,
            )
        }
    }

    private fun read(
        parts: XlsxParts,
        sheet: Int,
        keep: Int,
    ): SpreadsheetBook {
        val book = parts.workbook()
        // An out-of-range index shows the nearest sheet instead. workbook() rejects empty books,
        // so this range is never empty.
        val shown = sheet.coerceIn(0, book.sheets.lastIndex)
        val grid = parts.sheet(book.sheets[shown].path, keep)
        return SpreadsheetBook(
            sheets = book.sheets.map { it.name },
            sheet = shown,
            table =
                grid.table(
                    CellText(
                        shared = parts.sharedStrings(grid.sharedIndices()),
                        styles = parts.styles(),
                        date1904 = book.date1904,
                    ),
                ),
        )
    }

    private val oleSignature = byteArrayOf(-48, -49, 17, -32, -95, -79, 26, -31)

    private fun protectedByPassword(file: File): Boolean {
        val head = ByteArray(oleSignature.size)
        // A file shorter than the signature makes read return fewer bytes, or -1 when empty, and
        // counts as unprotected.
        val read = FileInputStream(file).use { it.read(head) }
        return read == head.size && head.contentEquals(oleSignature)
    }

    private const val MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
}
