/*
 * Renders one participant's video tile on desktop. It looks up the tile's track flow in the
 * registry and observes it with lifecycle awareness. The current renderable is then handed to
 * FrameView when it is a FrameSource.
 */
package life.lifeos.core.livekitmedia

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.callmedia.FrameSource
import life.lifeos.core.callmedia.FrameView
import life.lifeos.core.callmedia.VideoStyle

@Composable
fun ParticipantVideoView(
    registry: VideoTrackRegistry,
    tile: VideoTile,
    modifier: Modifier,
) {
    // Keyed on registry, participant and source, so the flow is fetched again only when the tile
    // points at a different track; a change to mirror alone reuses it.
    val flow =
        remember(registry, tile.participantId, tile.source) {
            registry.track(tile.participantId, tile.source)
        }
    val handle by flow.collectAsStateWithLifecycle()
    // A null handle, or a renderable that is not a FrameSource, gives a null source. Screen shares
    // are drawn with fit, camera tiles are not.
    FrameView(
        source = handle?.renderable as? FrameSource,
        style = VideoStyle(mirror = tile.mirror, fit = tile.source == VideoSource.ScreenShare),
        modifier = modifier,
    )
}
