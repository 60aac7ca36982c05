/*
 * Places feature overlays by their anchor: window-anchored and top-end overlays each get a
 * full-window box, while content-anchored ones are skipped by OverlaySlot and drawn only by
 * ColumnOverlays over the detail column.
 */
package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.featurekit.FeatureOverlay
import life.lifeos.core.featurekit.OverlayAnchor

/**
 * One feature overlay over the whole window, placed by its anchor. Content-anchored overlays are
 * drawn by [ColumnOverlays] inside the detail column instead.
 */
@Composable
fun OverlaySlot(overlay: FeatureOverlay) {
    when (overlay.anchor) {
        // Window gives the content the whole window with the box's default top-start alignment;
        // TopEnd pins it to the top-end corner of the same full-size box.
        OverlayAnchor.Window -> Box(Modifier.fillMaxSize()) { overlay.content() }
        OverlayAnchor.TopEnd -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) { overlay.content() }
        // Drawing Content here as well would show such an overlay twice, once over the window and
        // once in the column.
        OverlayAnchor.Content -> Unit
    }
}

/** The content-anchored overlays, drawn over the detail column in registration order. */
@Composable
fun ColumnOverlays(overlays: List<FeatureOverlay>) {
    // Keying by index and owner ties each overlay's remembered state to that pair; when either
    // changes, the overlay is composed afresh.
    overlays.filter { it.anchor == OverlayAnchor.Content }.forEachIndexed { index, overlay ->
        key(index, overlay.owner) { overlay.content() }
    }
}
