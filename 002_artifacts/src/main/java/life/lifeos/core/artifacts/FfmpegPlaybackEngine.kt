package life.lifeos.core.artifacts

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.observability.Logger

/**
 * Desktop playback: one FFmpeg [PlaybackSession] per launched stream, its frames published to
 * [frames] and presented by [VideoSurface]. The session stays open between commands, so [resume],
 * [pause], [seek] and [rate] reach it in place; [mute] reopens the stream at the current position
 * with the other mute setting, keeping it paused if it was.
 */
class FfmpegPlaybackEngine(
    private val downloads: ArtifactDownloads,
    private val logger: Logger,
    private val host: DesktopPlaybackHost = DesktopPlaybackHost(),
) : PlaybackEngine {
    private val mutableFrames = MutableStateFlow<ImageBitmap?>(null)

    /** The latest frame of the open session, or null when nothing is playing. */
    val frames: StateFlow<ImageBitmap?> = mutableFrames.asStateFlow()

    /** The running session, kept open so a command reaches it in place rather than reopening the file. */
    private var session: PlaybackSession? = null
    /**
     * The request and events of the last launch, kept so mute can rebuild the same stream. After a
     * mute reopen this holds the copy with the new muted value.
     */
    private var launched: Pair<PlaybackRequest, PlaybackEvents>? = null

    override fun start(request: PlaybackRequest, events: PlaybackEvents): Boolean {
        launch(request, events, paused = false)
        // This always reports success; whatever opening the stream does is not reflected in the
        // result.
        return true
    }

    override fun forget() = Unit

    override val preparedId: String? get() = session?.id

    override val positionMillis: Long? get() = session?.positionMillis

    override fun resume(rate: Float) {
        session?.resume(rate)
    }

    override fun pause() {
        session?.pause()
    }

    override fun seek(millis: Long): Boolean {
        // False only when there is no session to seek.
        val live = session ?: return false
        live.seek(millis)
        return true
    }

    override fun rate(rate: Float) {
        session?.rate(rate)
    }

    override fun mute(muted: Boolean) {
        val current = session ?: return
        val (request, events) = launched ?: return
        // This compares against the launched request, so toggling to the current value does not
        // reopen the stream.
        if (request.muted == muted) return
        // Mute is applied by reopening the stream at the same position and paused state.
        launch(request.copy(muted = muted, startMillis = current.positionMillis), events, current.isPaused)
    }

    override fun stop() {
        session?.close()
        session = null
        launched = null
        // Clearing the frame leaves VideoSurface empty after stop.
        mutableFrames.value = null
    }

    @Composable
    override fun VideoSurface(modifier: Modifier) {
        val frame by mutableFrames.collectAsStateWithLifecycle()
        Box(modifier, contentAlignment = Alignment.TopStart) {
            frame?.let { Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit) }
        }
    }

    private fun launch(request: PlaybackRequest, events: PlaybackEvents, paused: Boolean) {
        // The previous session is closed before the new one is built, so at most one stream is
        // open at a time.
        session?.close()
        // lateinit lets the guard below refer to the session it belongs to. The guard is true only
        // while the session field still holds that instance, so it turns false once a later launch
        // or stop replaces it.
        lateinit var opened: PlaybackSession
        opened = PlaybackSession(
            setup = SessionSetup(
                id = request.stream.id,
                input = MediaInput.of(request.stream, downloads, logger),
                options = SessionOptions.of(request),
                frames = mutableFrames,
                host = host,
            ),
            events = CurrentSessionEvents(events, host) { session === opened },
        )
        // The session and launched fields are set before start, so the guard already holds for
        // anything start triggers.
        session = opened
        launched = request to events
        // The paused state is applied before start, so a mute reopen of a paused stream begins
        // paused.
        if (paused) opened.pause()
        opened.start()
    }
}

internal fun platformPlaybackEngine(
    downloads: ArtifactDownloads,
    logger: Logger,
    role: PlaybackRole,
): PlaybackEngine = FfmpegPlaybackEngine(downloads, logger)
