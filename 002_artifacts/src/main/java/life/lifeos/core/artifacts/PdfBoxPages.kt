/*
 * Turns the pages of an open PDFBox document into Compose bitmaps, working on the IO dispatcher.
 * The document, its single renderer and the closed flag are shared state, guarded by this object's
 * monitor: aspect and render lock it explicitly, and close is @Synchronized on the same lock. Both
 * read the page size through points, and render sizes its bitmap with PdfPageFit. After close,
 * both throw IOException("pdf_closed").
 */
package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.rendering.RenderDestination
import kotlin.math.roundToInt

/**
 * A pdfbox page source. Every page renders through the same path, text
 * layer or not.
 */
internal class PdfBoxPages(private val document: PDDocument) : PdfPages {

    // One renderer for the source's life.
    private val renderer = PDFRenderer(document)

    /**
     * Read once at construction, so it keeps its value even after close.
     */
    override val count: Int = document.numberOfPages

    private var closed = false

    override suspend fun aspect(index: Int): Double = withContext(Dispatchers.IO) {
        synchronized(this@PdfBoxPages) {
            ensureOpen()
            val (width, height) = points(index)
            // A zero-height page falls back to the A4-like default rather than dividing by zero.
            if (height > 0.0) width / height else PdfPageFit.PAGE_ASPECT
        }
    }

    override suspend fun render(index: Int, targetWidth: Int): ImageBitmap =
        withContext(Dispatchers.IO) {
            synchronized(this@PdfBoxPages) {
                ensureOpen()
                val (points, pointsH) = points(index)
                // Points are rounded before fitting, e.g. 612x792 at a target width of 1224 gives
                // 1224x1584.
                val size = PdfPageFit.size(
                    points.roundToInt(),
                    pointsH.roundToInt(),
                    targetWidth,
                )
                val canvas = BufferedImage(
                    size.width,
                    size.height,
                    BufferedImage.TYPE_INT_RGB,
                )
                val graphics = canvas.createGraphics()
                try {
                    // A TYPE_INT_RGB canvas starts black, so it is cleared to white before the
                    // page is drawn over it.
                    graphics.background = Color.WHITE
                    graphics.clearRect(0, 0, size.width, size.height)
                    graphics.setRenderingHint(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON,
                    )
                    // Separate x and y scales map the unrounded points onto the rounded pixel
                    // size, so a small rounding drift stretches the page slightly instead of
                    // cropping it; in the 612x792 case both scales are 2.0.
                    renderer.renderPageToGraphics(
                        index,
                        graphics,
                        (size.width / points).toFloat(),
                        (size.height / pointsH).toFloat(),
                        RenderDestination.VIEW,
                    )
                } finally {
                    // Disposed even when rendering throws, so the Graphics2D is always released.
                    graphics.dispose()
                }
                canvas.toComposeImageBitmap()
            }
        }

    @Synchronized
    override fun close() {
        // Closing twice is a no-op, so the document is closed only once.
        if (closed) return
        closed = true
        document.close()
    }

    /**
     * The page's size as a reader sees it: crop box, with the page's own
     * rotation applied.
     */
    private fun points(index: Int): Pair<Double, Double> {
        val page = document.getPage(index)
        val box = page.cropBox
        val rotation = page.rotation
        // A page turned by 90 or 270 degrees swaps width and height; a 180-degree turn keeps them.
        val turned = rotation % HALF_TURN != 0
        val width = box.width.toDouble()
        val height = box.height.toDouble()
        return if (turned) height to width else width to height
    }

    private fun ensureOpen() {
        if (closed) throw IOException("pdf_closed")
    }

    private companion object {
        const val HALF_TURN = 180
    }
}
