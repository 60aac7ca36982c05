package life.lifeos.core.artifacts

/** What the stream reports back. */
interface PlaybackEvents {
    /** Whether the stream is playing, and whether it is buffering. */
    fun playingChanged(playing: Boolean, buffering: Boolean)
    /**
     * The stream's length in milliseconds, once it is known.
     */
    fun ready(durationMillis: Long)
    fun ended()
    /**
     * A failure kind, plus a reason string.
     */
    fun failed(failure: PlaybackFailure, reason: String)

    /** Width over height of what is playing, once it is known. */
    fun videoAspect(aspect: Float)
}
