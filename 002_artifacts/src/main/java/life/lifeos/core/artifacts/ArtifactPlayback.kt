package life.lifeos.core.artifacts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.observability.Logger

/**
 * Shared playback for room artifacts. One engine, one ticker, and one
 * guard: [stop] cancels the ticker, stops the engine, and clears the state;
 * [forget] also discards the engine's own prepared-stream memory.
 */
public class ArtifactPlayback(
    internal val engine: PlaybackEngine,
    private val logger: Logger,
) {
    /**
     * SupervisorJob keeps one failed ticker from cancelling the scope, so later tickers can still
     * launch. Main.immediate runs them on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val mutableState = MutableStateFlow(PlaybackState())

    /** The playback state: the current item, phase, position, duration, and speed. */
    public val state: StateFlow<PlaybackState> = mutableState.asStateFlow()

    /**
     * The current item's video aspect ratio once the engine reports it, so the inline
     * viewer can size its holder to the real ratio. Null until known, and reset whenever
     * playback stops.
     */
    private val mutableVideoAspect = MutableStateFlow<Float?>(null)
    public val videoAspect: StateFlow<Float?> = mutableVideoAspect.asStateFlow()

    /** The one listener handed to the engine on every start. */
    private val events = Events()

    private var ticker: Job? = null

    /**
     * The artifact armed by [cue], with the position it was closed at, so re-opening it
     * through [playVideo] continues there. The next [playVideo] start clears it.
     */
    private var cued: Pair<String, Long>? = null

    /**
     * The gate checked before any playback command actually starts media.
     * Defaults to allowing playback.
     */
    public var guard: PlaybackGuard = PlaybackGuard { true }

    /** Toggles a room [artifact] under [title] as an [ArtifactStream]. */
    public fun toggle(
        artifact: RoomArtifact,
        roomId: String,
        title: String,
    ) {
        toggle(ArtifactStream(artifact, roomId), title)
    }

    /** Toggles [stream] between start/stop, resume, and pause, per [state]. */
    public fun toggle(
        stream: PlayableStream,
        title: String,
    ) {
        // Tells toggleCommand whether the engine still holds this stream, so it can resume instead
        // of reopening it.
        val sameItemPrepared = engine.preparedId == stream.id
        when (state.value.toggleCommand(stream.id, sameItemPrepared)) {
            PlaybackCommand.Start ->
                start(PlaybackRequest(stream, title, false, state.value.speed.rate))
            // Resuming also goes through the guard, and passes the state's speed so the engine
            // matches it.
            PlaybackCommand.Resume -> if (allowed()) engine.resume(state.value.speed.rate)
            PlaybackCommand.Pause -> pause()
            PlaybackCommand.Stop -> stop()
        }
    }

    /**
     * Plays a room-artifact video inline. Re-selecting the current item resumes it
     * unless it failed; otherwise it starts fresh, continuing at the cued position when
     * this same artifact was cued.
     */
    public fun playVideo(
        artifact: RoomArtifact,
        roomId: String,
    ) {
        playVideo(ArtifactStream(artifact, roomId), artifact.name)
    }

    /** Plays [stream] inline, resuming it in place when it is already current. */
    public fun playVideo(
        stream: PlayableStream,
        title: String,
    ) {
        val current = state.value
        // A failed current item is not resumed; it falls through to a fresh start.
        if (current.isCurrent(stream.id) && current.phase != PlaybackPhase.Failed) {
            if (allowed()) engine.resume(current.speed.rate)
            return
        }
        // The cue only applies to the same id. For example, cue("a", 90000) then playVideo of "a"
        // starts at 90000 ms.
        val from = cued?.takeIf { it.first == stream.id }?.second ?: 0L
        // Cleared on every fresh start, so a cue never outlives the next video start.
        cued = null
        start(
            PlaybackRequest(
                stream,
                title,
                true,
                current.speed.rate,
                startMillis = from,
            ),
        )
    }

    /**
     * Arms [artifactId] at [millis] so re-opening it continues there rather than
     * from zero. No media loads.
     */
    internal fun cue(
        artifactId: String,
        millis: Long,
    ) {
        cued = artifactId to millis
    }

    /** Pauses playback; the state changes only while playing or loading. */
    public fun pause() {
        engine.pause()
        mutableState.update {
            if (it.phase == PlaybackPhase.Playing || it.phase == PlaybackPhase.Loading) {
                it.copy(phase = PlaybackPhase.Paused)
            } else {
                it
            }
        }
    }

    /** Seeks the current item to [seconds], or does nothing when nothing is current or the seek was dropped. */
    public fun seek(seconds: Double) {
        // No current item, or a seek the engine refused, leaves the state untouched.
        if (state.value.currentId == null) return
        // Seconds become millis, so 12.5 becomes 12500. A refused seek returns before the position
        // is written.
        if (!engine.seek((seconds * MILLIS).toLong())) return

        mutableState.update { it.copy(position = seconds) }
    }

    /** Applies the next playback speed to the engine and state. */
    public fun cycleSpeed() {
        val next = state.value.speed.next
        // The engine gets the new rate before the state, so the shown speed never runs ahead of
        // the engine.
        engine.rate(next.rate)
        mutableState.update { it.copy(speed = next) }
    }

    /** Stops playback for the current item, clears state to [PlaybackState.stopped], and clears [videoAspect]. */
    public fun stop() {
        engine.stop()
        // Cancelling the ticker keeps it from writing a position over the stopped state.
        ticker?.cancel()
        mutableState.update { it.stopped() }
        mutableVideoAspect.value = null
    }

    /** Stops playback like [stop] and additionally drops any stream the engine itself still remembers. */
    public fun forget() {
        stop()
        // stop() runs first, so the engine stops before it drops its prepared stream.
        engine.forget()
    }

    /**
     * Checks the gate before anything starts media, logging only
     * `playback_guarded` when it refuses.
     */
    private fun allowed(): Boolean = guard.allows().also { if (!it) logger.info("playback_guarded") }

    private fun start(request: PlaybackRequest) {
        // The guard is checked before stop(), so a refused start leaves the current playback
        // running.
        if (!allowed()) return

        // Clears the previous item's ticker, state and aspect before the new one loads.
        stop()
        mutableState.update {
            // The start offset in millis becomes seconds, so 90000 becomes 90.0.
            it.starting(request.stream.id, request.video).copy(position = request.startMillis / MILLIS)
        }
        if (!engine.start(request, events)) {
            // The engine could not open the stream.
            mutableState.update { it.failed(PlaybackFailure.Unreadable) }
        }
    }

    private fun tick(playing: Boolean) {
        // Any earlier ticker is cancelled first, so at most one ticker runs at a time.
        ticker?.cancel()
        if (!playing) return

        ticker =
            scope.launch {
                while (isActive) {
                    // A null position skips this tick. With 250 ms ticks, the position updates
                    // four times a second.
                    engine.positionMillis?.let { position ->
                        mutableState.update { it.copy(position = position / MILLIS) }
                    }
                    delay(TICK_MILLIS)
                }
            }
    }

    private inner class Events : PlaybackEvents {
        override fun playingChanged(
            playing: Boolean,
            buffering: Boolean,
        ) {
            mutableState.update { it.playing(playing, buffering) }
            tick(playing)
        }

        override fun ready(durationMillis: Long) {
            // A zero or negative duration is ignored and the previous duration stays. 185000
            // becomes 185.0.
            if (durationMillis > 0) {
                mutableState.update { it.copy(duration = durationMillis / MILLIS) }
            }
        }

        override fun ended() = mutableState.update { it.ended() }

        override fun failed(
            failure: PlaybackFailure,
            reason: String,
        ) {
            // Logs the engine's failure reason alongside the current item id.
            logger.warning(
                "audio_playback_failed",
                mapOf("artifact" to (state.value.currentId ?: ""), "reason" to reason),
            )
            mutableState.update { it.failed(failure) }
            // Stops position updates once the item has failed.
            tick(false)
        }

        override fun videoAspect(aspect: Float) {
            mutableVideoAspect.value = aspect
        }
    }

    private companion object {
        /**
         * This is a Double so the divisions keep fractions: 1500 / 1000.0 = 1.5 seconds.
         */
        const val MILLIS = 1000.0
        const val TICK_MILLIS = 250L
    }
}
