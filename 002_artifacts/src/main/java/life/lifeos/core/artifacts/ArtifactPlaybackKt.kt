@file:JvmName("ArtifactPlaybackKt")

package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Places the engine's inline video surface wherever the viewer's layout wants it.
 */
@Composable
public fun ArtifactVideoSurface(
    playback: ArtifactPlayback,
    modifier: Modifier = Modifier,
) {
    // The engine draws the surface; this only passes the caller's modifier through.
    playback.engine.VideoSurface(modifier)
}
