package life.lifeos.core.artifacts

/**
 * Playback observations of a local audio file.
 */
public interface LocalAudioEvents {
    /**
     * Duration is in milliseconds, like the player's position.
     */
    public fun ready(durationMillis: Long)

    public fun playingChanged(playing: Boolean)

    public fun ended()

    public fun failed(reason: String)
}
