package life.lifeos.core.artifacts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.observability.Logger
import java.util.LinkedHashMap
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Plays one video artifact at a time inside its timeline tile, next to the
// shared ArtifactPlayback. A video that fails is not started again by
// autoplay until the user asks for it.
class InlineVideoPlayback internal constructor(
    internal val engine: PlaybackEngine,
    private val shared: ArtifactPlayback,
    private val logger: Logger,
) {
    // Last known positions of recently played videos, access ordered and capped at LIMIT.
    internal class VideoPositions : LinkedHashMap<String, Long>(LIMIT, LOAD_FACTOR, true) {
        /**
         * With access ordering, this evicts the least recently used position once a 65th entry is
         * added.
         */
        override fun removeEldestEntry(eldest: Map.Entry<String, Long>?): Boolean = size > LIMIT
    }

    /**
     * SupervisorJob keeps a failing ticker from cancelling the shared-state watcher, and the
     * reverse.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val mutableState = MutableStateFlow(InlineVideoState())

    private val positions = VideoPositions()

    private val held = mutableSetOf<String>()
    private val refused = mutableSetOf<String>()

    private val events = Events()
    private var ticker: Job? = null
    private var watching: Job? = null

    val state: StateFlow<InlineVideoState> = mutableState.asStateFlow()

    // Starts muted, unless the user paused this video or it failed before.
    fun autoplay(artifact: RoomArtifact, roomId: String) {
        // Asking again for the current video does nothing. Otherwise the current video is released
        // even when this one is then skipped.
        if (state.value.isCurrent(artifact.id)) return
        release()
        if (artifact.id in held || artifact.id in refused) return

        start(artifact, roomId, muted = true)
    }

    // Stops the current video and remembers where it was; with an id, only
    // when that video is the current one.
    fun release(artifactId: String? = null) {
        val current = state.value
        val id = current.currentId ?: return
        if (artifactId != null && artifactId != id) return
        // Only a playing or paused video saves its position; a loading or failed one leaves the
        // stored position as it was.
        if (current.phase == PlaybackPhase.Playing || current.phase == PlaybackPhase.Paused) {
            engine.positionMillis?.let { positions[id] = it }
        }
        stopEngine()
    }

    fun toggle(artifact: RoomArtifact, roomId: String) {
        val current = state.value
        // A failed current video counts as not showing, so tapping it restarts it rather than
        // pausing it.
        val showing = current.isCurrent(artifact.id) && current.phase != PlaybackPhase.Failed

        if (!showing) {
            // A deliberate tap overrides both the user's pause and an earlier failure.
            held.remove(artifact.id)
            refused.remove(artifact.id)

            // Another video starts muted; the failed current one keeps its sound setting.
            val muted = !current.isCurrent(artifact.id) || current.muted

            release()
            start(artifact, roomId, muted = muted)
            return
        }

        if (current.phase == PlaybackPhase.Paused) {
            held.remove(artifact.id)
            engine.resume(RATE)
        } else {
            // This pause is remembered, so autoplay will not restart the video until toggle or
            // toggleSound clears it.
            held.add(artifact.id)
            engine.pause()
            mutableState.update { it.paused() }
        }
    }

    // Toggles the current video's sound; turning it on pauses the shared
    // player. Any other video is started from scratch with sound.
    fun toggleSound(artifact: RoomArtifact, roomId: String) {
        val current = state.value
        if (current.isCurrent(artifact.id) && current.phase != PlaybackPhase.Failed) {
            val newMuted = !current.muted
            // Unmuting pauses the shared player first, so the two never play sound together.
            if (!newMuted) shared.pause()
            mute(newMuted)
            return
        }

        held.remove(artifact.id)
        refused.remove(artifact.id)
        release()
        shared.pause()
        start(artifact, roomId, muted = false)
    }

    // Hands the video over to the shared player at the position it reached inline.
    fun handOff(artifactId: String) {
        release()
        // Cues only when a position is stored, whether from release or from the shared player's
        // updates.
        positions[artifactId]?.let { shared.cue(artifactId, it) }
    }

    fun forget() {
        stopEngine()
        positions.clear()
        held.clear()
        refused.clear()
        engine.forget()
    }

    private fun start(artifact: RoomArtifact, roomId: String, muted: Boolean) {
        watchShared()
        val resumeAt = positions[artifact.id] ?: 0L

        // State holds seconds, so a stored 90500 ms resumes at 90.5.
        mutableState.value = InlineVideoState.starting(artifact.id, muted, resumeAt / MILLIS)

        val request = PlaybackRequest(
            stream = ArtifactStream(artifact, roomId),
            title = artifact.name,
            video = true,
            rate = RATE,
            muted = muted,
            looping = true,
            startMillis = resumeAt,
        )

        // An engine that cannot start is reported as a failure rather than left loading.
        if (!engine.start(request, events)) {
            // This works because state already holds this id. failed() ignores calls when there is
            // no current video.
            events.failed(PlaybackFailure.Unreadable, reason = "inline_engine_unavailable")
        }
    }

    private fun mute(muted: Boolean) {
        engine.mute(muted)
        mutableState.update { it.copy(muted = muted) }
    }

    private fun stopEngine() {
        engine.stop()
        ticker?.cancel()
        mutableState.value = InlineVideoState()
    }

    private fun watchShared() {
        // Launched once and never cancelled here, so one collector serves every later video.
        if (watching != null) return
        watching = scope.launch {
            shared.state.collect { theirs ->
                // The shared player playing mutes the inline video.
                if (theirs.phase == PlaybackPhase.Playing && !state.value.muted) {
                    mute(true)
                }

                // Keeps the shared player's video position for when it plays inline again.
                val id = theirs.currentId ?: return@collect
                if (!theirs.isVideo) return@collect
                // Audio and still-loading entries are skipped.
                if (theirs.phase == PlaybackPhase.Loading) return@collect

                // Shared positions are in seconds, so 12.25 is stored as 12250 ms.
                positions[id] = (theirs.position * MILLIS).toLong()
            }
        }
    }

    private fun tick(playing: Boolean) {
        // Cancelling first keeps at most one ticker polling the engine.
        ticker?.cancel()
        if (!playing) return
        ticker = scope.launch {
            while (isActive) {
                engine.positionMillis?.let { ms ->
                    mutableState.update { it.at(ms / MILLIS) }
                }
                delay(TICK_MILLIS)
            }
        }
    }

    private inner class Events : PlaybackEvents {
        override fun playingChanged(playing: Boolean, buffering: Boolean) {
            mutableState.update { it.playing(playing, buffering) }
            tick(playing)
        }

        override fun ready(durationMillis: Long) {
            // A zero or negative duration leaves the known length unchanged.
            if (durationMillis > 0L) mutableState.update { it.lasting(durationMillis / MILLIS) }
        }

        override fun ended() {}

        override fun failed(failure: PlaybackFailure, reason: String) {
            val id = state.value.currentId ?: return
            logger.warning("inline_video_failed", mapOf("artifact" to id, "reason" to reason))
            // Autoplay skips this id until toggle or toggleSound removes it.
            refused.add(id)
            mutableState.update { it.failed(failure) }
            tick(playing = false)
        }

        // Records the video's aspect ratio.
        override fun videoAspect(aspect: Float) {
            mutableState.update { it.copy(aspect = aspect) }
        }
    }

    private companion object {
        const val RATE: Float = 1F

        const val MILLIS: Double = 1000.0
        const val TICK_MILLIS = 250L

        // Most positions kept in VideoPositions.
        const val LIMIT: Int = 64

        const val LOAD_FACTOR: Float = 0.75F
    }
}

/**
 * Renders the playback engine's video surface into the caller's layout.
 */
@Composable
internal fun InlineVideoFrame(inline: InlineVideoPlayback, modifier: Modifier) {
    // The caller's modifier alone sets size and placement; nothing is added here.
    inline.engine.VideoSurface(modifier)
}
