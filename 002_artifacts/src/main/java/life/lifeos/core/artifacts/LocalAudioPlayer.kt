package life.lifeos.core.artifacts

/**
 * Playback of one local audio file: its current position, transport and
 * disposal.
 */
public interface LocalAudioPlayer {
    /**
     * Current playback position, in milliseconds like the reported duration.
     */
    public val positionMillis: Long

    public fun play()

    public fun pause()

    public fun close()
}
