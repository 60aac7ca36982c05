package life.lifeos.core.artifacts

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import life.lifeos.core.contracts.ArtifactViewerUi

/**
 * The render decision for one artifact's viewer-UI slot.
 *
 * [viewer] is the document to paint, if any. [json] is set once the slot gives up on a viewer.
 */
class ViewerUiSlotState(initial: ArtifactViewerUi?) {
    var viewer: ArtifactViewerUi? by mutableStateOf(initial)
        private set

    var json: Boolean by mutableStateOf(false)
        private set

    /**
     * Read the stored document when no viewer is set yet. When [fetch] is false and still no viewer
     * is available, the slot gives up on a viewer.
     */
    suspend fun restore(fetch: Boolean, read: suspend () -> ArtifactViewerUi?) {
        // Checked again after the read suspends, so a document set meanwhile by a refresh is not
        // overwritten.
        if (viewer == null) read()?.let { if (viewer == null) viewer = it }
        // With fetch true, giving up is left to refreshed or waited.
        if (!fetch && viewer == null) json = true
    }

    /**
     * Apply a refresh result. A document replaces the viewer unless the slot has already given up;
     * null gives up only when no viewer is shown.
     */
    fun refreshed(read: ArtifactViewerUi?) {
        // A null never hides a viewer already shown; with a viewer present it also clears json.
        if (read == null) json = viewer == null
        else if (!json) viewer = read
    }

    /** The background refresh settled; with no viewer to show, the slot gives up on one. */
    fun waited() {
        if (viewer == null) json = true
    }
}
