/*
 * Plays one audio file at a time and publishes its status as a Snapshot flow. toggle either pauses
 * or opens and starts an engine, which is reused while the same file is asked for. Engine
 * callbacks come back through Relay, tagged with the generation counter at open time; stop bumps
 * that counter so late callbacks from a closed engine are dropped. While playing, a coroutine on
 * the given scope polls the engine's position every 100 ms to update progress.
 */
package life.lifeos.core.featurekit.composer

import java.io.File
import java.io.IOException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.LocalAudioEvents
import life.lifeos.core.artifacts.LocalAudioPlayer
import life.lifeos.core.artifacts.PlaybackGuard
import life.lifeos.core.artifacts.openLocalAudio
import life.lifeos.core.observability.Logger

/**
 * Plays one composer draft and keeps its engine warm: a new engine is built only when nothing is
 * loaded or the file changed.
 */
class DraftPlayer(
    private val logger: Logger,
    private val scope: CoroutineScope,
    private val open: (File, LocalAudioEvents) -> LocalAudioPlayer = ::openLocalAudio,
) {
    /**
     * seconds stays null until the engine reports ready, and progress is position divided by that
     * duration; failed is cleared only after a later play gets an engine.
     */
    data class Snapshot(
        val isPlaying: Boolean = false,
        val progress: Float = 0f,
        val seconds: Double? = null,
        val failed: Boolean = false,
    )

    private val mutableState = MutableStateFlow(Snapshot())
    val state: StateFlow<Snapshot> = mutableState.asStateFlow()

    private var player: LocalAudioPlayer? = null
    private var source: File? = null
    /**
     * Each stop increments this, and a Relay acts only while its owner equals it.
     */
    private var generation = 0
    private var durationMillis = 0L
    private var ticker: Job? = null

    /** Run just before playback starts. */
    var onPlay: () -> Unit = {}

    /** Decides whether playback may start. */
    var guard: PlaybackGuard = PlaybackGuard { true }

    /**
     * The choice follows published state, not the argument, so toggling while playing pauses even
     * if a different file is passed.
     */
    fun toggle(file: File) {
        if (mutableState.value.isPlaying) pause() else play(file)
    }

    /**
     * seconds and failed are left as they are; only playback and progress reset.
     */
    fun stop() {
        ticker?.cancel()
        player?.close()
        player = null
        source = null
        generation++
        mutableState.update { it.copy(isPlaying = false, progress = 0f) }
    }

    /**
     * A refused guard changes no state, while an IOException from opening marks the snapshot
     * failed.
     */
    private fun play(file: File) {
        if (!guard.allows()) {
            logger.info("voice_draft_playback_guarded")
            return
        }
        val current = try {
            prepared(file)
        } catch (failure: IOException) {
            refuse(failure.message ?: failure.javaClass.simpleName)
            return
        }
        mutableState.update { it.copy(failed = false) }
        onPlay()
        current.play()
    }

    /**
     * stop runs before open so the new Relay gets the bumped counter: generation 3 becomes 4, the
     * new Relay owns 4, and callbacks still tagged 3 are ignored.
     */
    private fun prepared(file: File): LocalAudioPlayer {
        val loaded = player
        if (loaded != null && source == file) return loaded
        stop()
        val opened = open(file, Relay(generation))
        player = opened
        source = file
        return opened
    }

    private fun pause() {
        player?.pause()
    }

    /**
     * Cancelling first keeps at most one polling loop alive.
     */
    private fun showPlaying(playing: Boolean) {
        ticker?.cancel()
        mutableState.update { it.copy(isPlaying = playing) }
        if (playing) ticker = scope.launch { follow() }
    }

    private fun finished() {
        ticker?.cancel()
        mutableState.update { it.copy(isPlaying = false, progress = 0f) }
    }

    /**
     * The loop ends once player is cleared; for example, position 1500 over duration 6000 gives
     * progress 0.25, and an unknown duration gives 0.
     */
    private suspend fun follow() {
        while (true) {
            val current = player ?: return
            val duration = durationMillis
            mutableState.update {
                it.copy(progress = if (duration > 0L) current.positionMillis.toFloat() / duration else 0f)
            }
            delay(TICK)
        }
    }

    private fun refuse(reason: String) {
        mutableState.update { it.copy(isPlaying = false, failed = true) }
        logger.warning("voice_draft_playback_failed", mapOf("reason" to reason))
    }

    /**
     * Forwards a backend's transitions to UI state, ignoring callbacks from a source that has since
     * been replaced.
     */
    private inner class Relay(private val owner: Int) : LocalAudioEvents {
        /**
         * A getter, so each callback compares against the counter as it is at that moment.
         */
        private val current get() = owner == generation

        override fun ready(durationMillis: Long) {
            if (!current) return
            this@DraftPlayer.durationMillis = durationMillis
            // For example, 6000 ms becomes 6.0 seconds.
            mutableState.update { it.copy(seconds = durationMillis / MILLIS) }
        }

        override fun playingChanged(playing: Boolean) {
            if (current) showPlaying(playing)
        }

        override fun ended() {
            if (current) finished()
        }

        override fun failed(reason: String) {
            if (!current) return
            // Closing first means any further callbacks from this engine fail the generation
            // check.
            stop()
            refuse(reason)
        }
    }

    private companion object {
        val TICK = 100.milliseconds
        const val MILLIS = 1000.0
    }
}
