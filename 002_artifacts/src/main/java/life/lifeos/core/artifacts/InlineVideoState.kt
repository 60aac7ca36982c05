package life.lifeos.core.artifacts

/**
 * Playback state of the inline video: the shared [PlaybackState] plus mute
 * state and the source aspect ratio.
 */
data class InlineVideoState(
    val playback: PlaybackState = PlaybackState(),
    val muted: Boolean = true,
    /**
     * Source width ÷ height, or null while still unknown.
     */
    val aspect: Float? = null,
) {
    val currentId: String? get() = playback.currentId
    val phase: PlaybackPhase get() = playback.phase

    /**
     * Clamped at zero so a position past the duration never yields negative time; e.g. duration
     * 10.0, position 10.4 gives 0.0.
     */
    val remaining: Double?
        get() = playback.duration?.let { total -> (total - playback.position).coerceAtLeast(0.0) }

    /** 0..1 scrubber fill, or null while the length is unknown. */
    val progress: Float?
        get() = playback.duration?.takeIf { it > 0.0 }
            ?.let { (playback.position / it).toFloat().coerceIn(0f, 1f) }

    fun isCurrent(artifactId: String): Boolean = playback.isCurrent(artifactId)

    internal fun at(seconds: Double): InlineVideoState =
        copy(playback = playback.copy(position = seconds))

    /**
     * Pausing also clears buffering.
     */
    internal fun paused(): InlineVideoState =
        copy(playback = playback.playing(isPlaying = false, buffering = false))

    internal fun playing(isPlaying: Boolean, buffering: Boolean): InlineVideoState =
        copy(playback = playback.playing(isPlaying, buffering))

    /**
     * Setting the duration is what makes remaining and progress non-null.
     */
    internal fun lasting(seconds: Double): InlineVideoState =
        copy(playback = playback.copy(duration = seconds))

    internal fun failed(failure: PlaybackFailure): InlineVideoState =
        copy(playback = playback.failed(failure))

    /**
     * Position is applied after starting(), so it overrides any position starting() sets.
     */
    companion object {
        /**
         * Looping playback of [artifactId], positioned at [fromSeconds].
         */
        fun starting(artifactId: String, muted: Boolean, fromSeconds: Double): InlineVideoState =
            InlineVideoState(
                playback = PlaybackState().starting(artifactId, video = true)
                    .copy(position = fromSeconds),
                muted = muted,
            )
    }
}
