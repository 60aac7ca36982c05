package life.lifeos.feature.chartartifact

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.layer.GraphicsLayer
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.artifacts.ArtifactExport
import life.lifeos.core.artifacts.GeneratedFile
import life.lifeos.core.artifacts.encodePng
import life.lifeos.core.observability.Logger

/**
 * The capture handle that exports a chart as a titled PNG. Holds the [GraphicsLayer] the plot is
 * drawn into and exposes an [ArtifactExport]: it rasterizes that layer, composes the [ChartSheet]
 * around the plot, and encodes PNG.
 */
class ChartCapture internal constructor(
    private val layer: GraphicsLayer,
    val modifier: Modifier,
    private val sheet: ChartSheet,
    private val logger: Logger,
) {
    /**
     * Returns null for an undrawn layer, an IOException or an IllegalStateException; cancellation
     * and any other exception propagate.
     */
    val export = ArtifactExport {
        // CancellationException extends IllegalStateException, so its catch must stay before the
        // IllegalStateException one, or cancellation would be swallowed as a failed export.
        try {
            // Rasterizing runs in the caller's context; only composing and encoding move to
            // Dispatchers.Default.
            val plot = layer.toImageBitmap()
            // Either dimension being zero is enough; a 0x300 bitmap is rejected too.
            if (plot.width == 0 || plot.height == 0) {
                // The layer was never drawn; nothing to export.
                logger.warning("chart_png_failed", mapOf("reason" to "not_drawn"))
                return@ArtifactExport null
            }
            // Compose the sheet and encode it off the main thread.
            val bytes = withContext(Dispatchers.Default) { sheet.compose(plot).encodePng() }
            GeneratedFile.titled(sheet.title, fallback = "chart", extension = "png", mime = "image/png", bytes = bytes)
        } catch (cause: CancellationException) {
            // Cancellation must propagate so the coroutine completes cancelled.
            throw cause
        } catch (cause: IOException) {
            // An encode failure is logged and yields a null export.
            logger.warning("chart_png_failed", mapOf("reason" to (cause.message ?: cause.javaClass.simpleName)))
            null
        } catch (cause: IllegalStateException) {
            // Same for a layer that cannot be rasterized.
            logger.warning("chart_png_failed", mapOf("reason" to (cause.message ?: cause.javaClass.simpleName)))
            null
        }
    }
}

/** An [ArtifactExport] that runs [block]. */
private fun ArtifactExport(block: suspend () -> GeneratedFile?): ArtifactExport =
    object : ArtifactExport {
        override suspend fun build(): GeneratedFile? = block()
    }
