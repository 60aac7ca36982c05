/*
 * Renders media artifacts as grid tiles. MediaThumbnail branches on ArtifactDisplay.of: photos go
 * to PhotoTile, videos to VideoThumbnail wrapped in a PosterTile, and anything else gets a file
 * icon on the panel colour. VideoThumbnail shows a cached poster at once; otherwise, for playable
 * tiles, it loads one through services.posters and tracks Loading, Ready or Failed, with a retry
 * that restarts the load.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/** A grid/tile image for any media artifact. */
@Composable
fun MediaThumbnail(
    artifact: RoomArtifact,
    roomId: String,
    services: ArtifactServices,
    modifier: Modifier = Modifier,
) {
    Box(modifier.fillMaxSize()) {
        // The result is bound to a name so the Video branch can read its playable flag.
        when (val display = ArtifactDisplay.of(artifact)) {
            ArtifactDisplay.Photo -> PhotoTile(artifact, roomId, services)

            is ArtifactDisplay.Video -> VideoThumbnail(
                PosterTile(artifact, roomId, display.playable), services,
            )

            else -> Box(
                modifier = Modifier.fillMaxSize().background(Palette.panel),
                contentAlignment = Alignment.Center,
            ) {
                LifeOSIcon(IconName.FILE_IMAGE, tint = Palette.inkSecondary)
            }
        }
    }
}

/** The video tile: its poster as the thumbnail, plus a centred play glyph
 *  when the tile asks for one. */
@Composable
fun VideoThumbnail(tile: PosterTile, services: ArtifactServices) {
    val artifact = tile.artifact
    val roomId = tile.roomId
    val playable = tile.playable
    // Keyed on the artifact id, so a new artifact resets the counter to 0; bumping it re-keys
    // produceState and reruns the producer.
    var attempt by remember(artifact.id) { mutableIntStateOf(0) }
    val initial = services.posters.cached(artifact)
    // The state holder survives key changes, so the producer first resets value from the cache. It
    // returns early for cached or non-playable tiles, which leaves a non-playable tile without a
    // cached poster in Loading.
    val state by produceState(
        initialValue = if (initial != null) PosterState.Ready(initial) else PosterState.Loading,
        key1 = artifact.id, key2 = attempt,
        producer = {
            value = if (initial != null) PosterState.Ready(initial) else PosterState.Loading
            if (!playable || value is PosterState.Ready) return@produceState
            value = PosterState.Loading
            value = try {
                PosterState.Ready(services.posters.poster(artifact, roomId))
            } catch (error: CancellationException) {
                // Rethrown so cancellation from a key change or from leaving composition is not
                // shown as Failed.
                throw error
            } catch (error: Exception) {
                PosterState.Failed
            }
        },
    )

    when (val state = state) {
        PosterState.Loading -> when {
            // Non-playable tiles never leave Loading, so they get a blank frame rather than the
            // downloading skeleton.
            !playable -> NoFrame()
            else -> ArtifactSkeleton(label = text(StringKeys.conversationArtifactsCardDownloading))
        }

        // Retry moves attempt from 0 to 1, for example, which restarts the load.
        PosterState.Failed -> TileRetry(
            title = text(StringKeys.conversationArtifactsImageRetry),
            onRetry = { attempt += 1 },
        )

        is PosterState.Ready -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Image(
                bitmap = state.poster.image,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // The glyph is drawn over a ready poster only when the tile asks for it.
            if (tile.glyph) PlayGlyph(size = Metrics.studioWorkPlaySize)
        }
    }
}

@Composable
private fun NoFrame() {
    Box(Modifier.fillMaxSize().background(Palette.panel), contentAlignment = Alignment.Center) {
        // This tile shows the glyph whatever tile.glyph says.
        PlayGlyph(size = Metrics.studioWorkPlaySize)
    }
}
