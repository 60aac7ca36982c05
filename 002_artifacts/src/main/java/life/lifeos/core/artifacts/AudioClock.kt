package life.lifeos.core.artifacts

// Clock driven by the audio output: the position follows how many frames the device has
// played, scaled by the playback rate.
internal class AudioClock(
    private val output: AudioOutput,
    private var rate: Float,
) : MediaClock {
    private var baseMillis = 0L
    private var baseFrames = output.playedFrames

    @Synchronized
    override fun positionMillis(): Long =
        baseMillis + ((output.playedFrames - baseFrames) * MILLIS * rate / AudioOutput.SAMPLE_RATE).toLong()

    // Re-base on the device's current frame count; pause and resume need nothing here since
    // the position only advances while the output consumes frames.
    @Synchronized
    override fun reset(millis: Long) {
        baseMillis = millis
        baseFrames = output.playedFrames
    }

    @Synchronized
    override fun rate(rate: Float) {
        // This re-bases first, so time already played keeps the old rate and only later frames use
        // the new one.
        reset(positionMillis())
        this.rate = rate
    }

    override fun pause() = Unit

    override fun resume() = Unit

    private companion object {
        const val MILLIS = 1000.0
    }
}
