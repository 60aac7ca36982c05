package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.io.use
import life.lifeos.core.contracts.ArtifactPreview
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.observability.Logger

// A PDF artifact's cover: its first page, rendered on the device from the
// downloaded file. Looked up in memory first, then in the stored images,
// and only then rendered; concurrent requests for one artifact share a run.
class DocumentCovers(
    private val downloads: ArtifactDownloads,
    private val logger: Logger,
    memoryBytes: Int,
) {
    private val ready = ImageMemoryCache<ImageBitmap>(memoryBytes) { it.byteCost }
    /**
     * SupervisorJob keeps one failed render from cancelling the other runs in this scope; the IO
     * dispatcher carries the file and render work.
     */
    private val runs = SharedRuns<ImageBitmap>(CoroutineScope(SupervisorJob() + Dispatchers.IO))
    private val stored = StoredImages(downloads, logger)

    // An in-memory bitmap only, never blocking.
    fun cached(artifact: RoomArtifact): ImageBitmap? = ready.get(artifact.memoryKey())

    /**
     * Only a PDF, after its MIME type is canonicalised, of 1 to 33,554,432 bytes (32 MiB) fits. A
     * zero-byte file never does.
     */
    fun fits(artifact: RoomArtifact): Boolean = drawable(artifact)

    // The first page: in memory, else stored, else rendered once and stored;
    // the result is then kept in memory.
    suspend fun firstPage(artifact: RoomArtifact, roomId: String): ImageBitmap {
        cached(artifact)?.let { return it }
        // Checked before the shared run, so an unfit artifact is never downloaded or rendered.
        if (!fits(artifact)) throw IOException("document_cover_unfit")
        // Without a hash, the artifact id keys the shared run.
        val origin = artifact.memoryKey()
        // Concurrent callers with the same origin wait on this one run rather than rendering
        // twice.
        val page = runs.value(origin) {
            val key = ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Page)
            // A stored page skips both the download and the render.
            stored.image(key, PIXEL_WIDTH)?.let { return@value it }
            val bitmap = render(artifact, roomId)
            stored.storeImage(bitmap, key)
            bitmap
        }
        // Stored in memory after the run, so the next cached() call returns it without suspending.
        ready.store(origin, page)
        return page
    }

    internal val memoryBytes: Int get() = ready.byteLimit

    // Drops the in-memory bitmaps only; stored images stay.
    fun forget() {
        ready.clear()
    }

    private suspend fun render(artifact: RoomArtifact, roomId: String): ImageBitmap {
        val file = downloads.file(roomId, artifact)
        return try {
            // use closes the document even when rendering throws.
            PdfPages.open(file).use { pages ->
                if (pages.count == 0) throw IOException("document_cover_empty")
                pages.render(0, PIXEL_WIDTH)
            }
        } catch (failure: IOException) {
            // Logged and rethrown, so callers still see the failure.
            logger.warning(
                "document_cover_failed",
                mapOf("artifact" to artifact.id, "reason" to (failure.message ?: "io")),
            )
            throw failure
        }
    }

    companion object {
        // Largest PDF, in bytes, that is rendered.
        private const val MAX_SOURCE_BYTES = 32L * 1024 * 1024

        // Width in pixels of a rendered page.
        private const val PIXEL_WIDTH = 720

        private const val PDF_MIME = "application/pdf"

        // Non-empty PDFs within the size cap can be rendered.
        fun drawable(artifact: RoomArtifact): Boolean =
            ArtifactMime.canonical(artifact.mime) == PDF_MIME &&
                artifact.bytes in 1..MAX_SOURCE_BYTES

        // Renderable artifacts that have no preview of their own.
        fun drawnOnDevice(artifact: RoomArtifact): Boolean =
            (artifact.preview == ArtifactPreview.Absent || artifact.preview is ArtifactPreview.Unknown) &&
                drawable(artifact)
    }
}
