package life.lifeos.feature.callscreen.group

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import life.lifeos.core.groupcalls.GroupCallTile
import life.lifeos.core.livekitmedia.ParticipantVideoView
import life.lifeos.core.livekitmedia.VideoSource
import life.lifeos.core.livekitmedia.VideoTile
import life.lifeos.core.livekitmedia.VideoTrackRegistry

/**
 * Video adapter for the group scene: each tile renders through the media
 * module's participant view.
 */
public fun liveKitVideo(registry: VideoTrackRegistry): @Composable (GroupCallTile, Modifier) -> Unit = { tile, modifier ->
    ParticipantVideoView(
        registry,
        VideoTile(
            tile.id,
            sourceOf(tile),
            tile.mirrored,
        ),
        modifier,
    )
}

/** Screen share when the tile shares its screen, camera otherwise. */
public fun sourceOf(tile: GroupCallTile): VideoSource =
    if (tile.sharesScreen) VideoSource.ScreenShare else VideoSource.Camera
