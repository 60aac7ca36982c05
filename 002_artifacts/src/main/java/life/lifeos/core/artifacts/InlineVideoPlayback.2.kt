package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Renders the playback engine's video surface into the caller's layout.
 */
@Composable
internal fun InlineVideoFrame(inline: InlineVideoPlayback, modifier: Modifier) {
    // The caller's modifier alone sets size and placement; nothing is added here.
    inline.engine.VideoSurface(modifier)
}
