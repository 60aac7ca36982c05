package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.toSize
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.currentStateAsState
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import life.lifeos.core.contracts.RoomArtifact

/**
 * Receives feed-video viewport geometry. A room publishes the bounds of its
 * whole scroll viewport; artifact tiles publish their own coordinates through
 * [rememberFeedPlacement].
 */
val LocalFeedVideoFocus = staticCompositionLocalOf<FeedVideoFocus?> { null }

/** Playback starts once the settled tile has been still this long. */
private const val SETTLE_MILLIS = 250L

/**
 * Container for a video-feed room: resolves the artifact players, owns the
 * scroll viewport geometry, and starts whichever feed video has settled.
 *
 * [content] receives the modifier it must attach to its scroll viewport.
 */
@Composable
fun VideoFeed(content: @Composable (Modifier) -> Unit) {
    val services = artifactServices()
    val players = services?.let { FeedPlayers(it.inline) }
    // Without services there are no players and the feed counts as uncovered.
    VideoFeed(players, services?.let { coversFeed(it.presenter) } == true, content)
}

@Composable
fun VideoFeed(services: ArtifactServices, content: @Composable (Modifier) -> Unit) {
    VideoFeed(FeedPlayers(services.inline, services.saves), coversFeed(services.presenter), content)
}

@Composable
fun VideoFeed(players: FeedPlayers?, covered: Boolean, content: @Composable (Modifier) -> Unit) {
    val focus = remember { FeedVideoFocus() }
    // Nothing to play without players; the content still gets the viewport
    // geometry tiles rely on.
    if (players != null) FeedAutoplay(focus, players, covered)
    CompositionLocalProvider(LocalFeedVideoFocus provides focus) {
        content(Modifier.onGloballyPositioned { focus.viewport(it.boundsInWindow()) })
    }
}

/**
 * Reports this tile's position to the surrounding [VideoFeed]. Attach to a
 * video artifact card's content so the feed can pick it as the active video;
 * returns an inert modifier outside feed rooms, so cards may call it
 * unconditionally.
 */
@Composable
fun rememberFeedPlacement(artifact: RoomArtifact, roomId: String): Modifier {
    val focus = LocalFeedVideoFocus.current ?: return Modifier
    // Removing on dispose or id change keeps focus from holding a tile whose card is gone.
    DisposableEffect(focus, artifact.id) {
        onDispose { focus.remove(artifact.id) }
    }
    return remember(focus, artifact, roomId) {
        Modifier.onGloballyPositioned { coordinates ->
            focus.place(FeedTile(artifact, roomId, Rect(coordinates.positionInWindow(), coordinates.size.toSize())))
        }
    }
}

/** True while fullscreen playback or an artifact view covers the feed, so the
 *  feed releases its player. */
@Composable
private fun coversFeed(presenter: ArtifactPresenter): Boolean {
    val fullScreen by presenter.fullScreen.collectAsStateWithLifecycle()
    val viewing by presenter.viewing.collectAsStateWithLifecycle()
    return fullScreen != null || viewing != null
}

/**
 * Once the active tile has settled, waits for any pending save of it and
 * autoplays it; releases the player when the tile changes, the feed is
 * covered, or the lifecycle drops below STARTED.
 */
@Composable
private fun FeedAutoplay(focus: FeedVideoFocus, players: FeedPlayers, covered: Boolean) {
    val inline = players.inline
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateAsState()
    val visible = !covered && lifecycleState.isAtLeast(Lifecycle.State.STARTED)
    // Null while hidden, which cancels the autoplay effect and releases its player.
    val active = focus.active.takeIf { visible }

    LaunchedEffect(visible) {
        if (!visible) inline.release()
    }
    LaunchedEffect(active) {
        val id = active ?: return@LaunchedEffect
        try {
            // Any change of the active tile cancels this effect and restarts the wait, so only a
            // tile that stays active for SETTLE_MILLIS plays.
            delay(SETTLE_MILLIS)
            // The tile may have been removed during the wait; null skips playback.
            focus.tile(id)?.let { tile ->
                players.saves?.await(tile.artifact, tile.roomId)
                inline.autoplay(tile.artifact, tile.roomId)
            }
            // Suspends until the active tile changes or the feed leaves composition; without it
            // the finally block would release the player right after autoplay starts.
            awaitCancellation()
        } finally {
            // Also runs on cancellation during the wait or the save, so the player is released on
            // every exit path.
            inline.release(id)
        }
    }
}
