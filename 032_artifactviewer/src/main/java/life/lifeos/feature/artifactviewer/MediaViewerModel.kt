package life.lifeos.feature.artifactviewer

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.MediaGallery
import life.lifeos.core.artifacts.MediaGalleryItem
import life.lifeos.core.network.ApiError

/** State and gallery expansion for the media viewer. */
@Stable
internal class MediaViewerModel(gallery: MediaGallery, private val viewing: ArtifactViewing,
        private val services: ArtifactServices) {
    /** Whether the viewer chrome is hidden. */
    var chromeHidden by mutableStateOf(false)

    /** Whether the ask sheet is showing. */
    var asking by mutableStateOf(false)

    /** Whether the current page is zoomed in. */
    var zoomed by mutableStateOf(false)

    /**
     * Starts with the gallery's own items; only expand replaces them, and only with a list holding
     * every current item.
     */
    var items: List<MediaGalleryItem> by mutableStateOf(gallery.items)
        private set

    /** The gallery's start index, clamped to the loaded items. */
    val startIndex: Int = gallery.startIndex.coerceIn(0, gallery.items.lastIndex.coerceAtLeast(0))

    /** The viewing for the item at [index], or the original viewing when there is none. */
    fun viewingAt(index: Int): ArtifactViewing {
        val item = items.getOrNull(index) ?: return viewing
        return ArtifactViewing(item.artifact, viewing.roomId, item.messageId)
    }

    /** Expand the strip to the room's full chronological media list. [current] is read only after
     * the fetch, so the result points at the page the reader is on by then. */
    suspend fun expand(current: () -> String?): GalleryExpansion = try {
        val galleryList = MediaGallery.chronological(
            services.api.materials(viewing.roomId).materials, viewing.artifact, viewing.messageId)
        // Swap only when every loaded item appears in the fetched list, so no page the reader can
        // already reach is dropped. An empty list always passes.
        if (items.all { galleryList.position(it.id) != null }) {
            val pageOnScreen = current()
            items = galleryList.items
            // The shown page's position in the new list, or null when it isn't there.
            GalleryExpansion.Moved(pageOnScreen?.let { galleryList.position(it) })
        } else {
            // Some loaded item is missing from the fetched list; keep the current items.
            services.logger.info("media_gallery_expand_skipped", mapOf("room" to viewing.roomId))
            GalleryExpansion.Unchanged
        }
    } catch (error: CancellationException) {
        throw error // Rethrow so a cancellation is not logged as a failure.
    } catch (error: Exception) {
        // Any other failure, the fetch included, leaves items as they were and reports Failed
        // instead of throwing.
        services.logger.warning("media_gallery_expand_failed",
            mapOf("room" to viewing.roomId, "reason" to ApiError.wrap(error).logReason))
        GalleryExpansion.Failed
    }
}
