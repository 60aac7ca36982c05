package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap
import java.io.Closeable
import java.io.File

/**
 * A thing that holds PDF bytes as readable pages.
 */
interface PdfPages : Closeable {

    /**
     * Pages are indexed from zero to count minus one.
     */
    val count: Int

    /** Width over height, rotation included, before any rendering. */
    suspend fun aspect(index: Int): Double

    /** Renders [index] at [targetWidth] pixels across, whatever its shape. */
    suspend fun render(index: Int, targetWidth: Int): ImageBitmap

    companion object {
        /**
         * Opens [file]. A password fails here, with `pdf_protected`, rather
         * than on the first page.
         */
        fun open(file: File): PdfPages = openPdfPages(file)
    }
}
