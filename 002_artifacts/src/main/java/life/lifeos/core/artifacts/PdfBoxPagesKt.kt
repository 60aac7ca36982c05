@file:JvmName("PdfBoxPagesKt")

package life.lifeos.core.artifacts

import java.io.File
import java.io.IOException
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException

/**
 * Opens a PDF as render-on-demand pages. A password fails at open time
 * with `pdf_protected`, rather than at the first page.
 */
fun openPdfPages(file: File): PdfPages = try {
    PdfBoxPages(Loader.loadPDF(file))
} catch (e: InvalidPasswordException) {
    // The failure is rethrown under the pdf_protected message, with the original kept as its
    // cause.
    throw IOException("pdf_protected", e)
}
