package life.lifeos.core.callmedia

/**
 * Plays this engine's call-control tones, holding a [TonePattern] cycle until [stop] is called.
 */
internal interface TonePlayback {
    /** Starts playing [pattern]. */
    fun play(pattern: TonePattern)

    /** Stops playing. */
    fun stop()
}
