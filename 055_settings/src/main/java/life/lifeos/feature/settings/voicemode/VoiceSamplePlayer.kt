package life.lifeos.feature.settings.voicemode

import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.LocalAudioEvents
import life.lifeos.core.artifacts.LocalAudioPlayer
import life.lifeos.core.observability.Logger

/**
 * Plays a short voice sample, one at a time: starting a sample stops the
 * previous one. A generation counter ([generation]) makes sure a stale
 * prepare never starts playback, and every failure is cleaned up and counted
 * in [State.failures].
 */
internal class VoiceSamplePlayer(
    private val audio: SampleAudio,
    private val scope: CoroutineScope,
    private val logger: Logger,
) {
    private val mutableState: MutableStateFlow<State> = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    private var player: LocalAudioPlayer? = null
    private var loading: Job? = null

    /**
     * Bumped on every stop. A prepare only commits if the generation it began
     * with is still current — a slow download never resumes playback the user
     * already asked to stop.
     */
    private var generation = 0

    /** Starts `voice`'s sample, or stops it if that voice is already playing. */
    fun toggle(
        voice: String,
        url: String,
    ) {
        // Read before stop(), which clears `playing`; otherwise tapping the playing voice again
        // would restart its sample instead of stopping it.
        val wasPlaying = state.value.playing == voice
        stop()
        if (wasPlaying) return
        if (!audio.guard.allows()) {
            logger.info("voice_sample_guarded")
            return
        }
        // Captured after stop() has bumped the counter, so this prepare stays current until the
        // next stop.
        val owner = generation
        mutableState.update { current -> current.copy(playing = voice) }
        // Kept in `loading` so stop() can cancel a prepare still in flight.
        loading = scope.launch { start(owner, url) }
    }

    /** Tears the sample down. */
    fun stop() {
        generation++
        loading?.cancel()
        loading = null
        player?.close()
        player = null
        mutableState.update { current -> current.copy(playing = null) }
    }

    private suspend fun start(
        owner: Int,
        url: String,
    ) {
        val opened =
            try {
                // Only IOException becomes a counted failure here; other exceptions propagate.
                audio.open.invoke(audio.fetch(url), Relay(owner))
            } catch (failure: IOException) {
                fail(owner, failure.message ?: failure.javaClass.simpleName)
                return
            }
        if (owner != generation) {
            // Stopped while preparing: nothing should be left decoding.
            opened.close()
            return
        }
        player = opened
        audio.onPlay()
        try {
            opened.play()
        } catch (failure: IllegalStateException) {
            fail(owner, failure.message ?: "player_state")
        }
    }

    private fun fail(
        owner: Int,
        reason: String,
    ) {
        // A failure from a superseded sample is dropped, so it neither stops the newer one nor
        // counts.
        if (owner != generation) return
        stop()
        // Counted after stop() has cleared `playing`, as a separate state update.
        mutableState.update { current -> current.copy(failures = current.failures + 1) }
        logger.warning(
            "voice_sample_failed",
            mapOf("reason" to reason),
        )
    }

    /** Forwards player events for the sample started under `owner`. */
    private inner class Relay(
        private val owner: Int,
    ) : LocalAudioEvents {
        override fun ready(durationMillis: Long) = Unit

        override fun playingChanged(playing: Boolean) = Unit

        override fun ended() {
            // A late end event from an earlier sample cannot stop the one now playing.
            if (owner == generation) stop()
        }

        override fun failed(reason: String) = fail(owner, reason)
    }

    data class State(
        /** The voice whose sample is sounding or loading; `null` when silent. */
        val playing: String? = null,
        /** Bumped per failed sample. */
        val failures: Int = 0,
    )
}
