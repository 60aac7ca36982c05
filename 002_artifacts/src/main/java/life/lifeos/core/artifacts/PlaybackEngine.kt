package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The platform half of playback: whatever produces sound and pixels on this
 * device.
 */
interface PlaybackEngine {
    /** The id of the loaded stream, if one is loaded. */
    val preparedId: String?

    /** Milliseconds into the loaded stream, when one is loaded. */
    val positionMillis: Long?

    /**
     * Starts [request], reporting through [events]. Answers whether it took
     * hold of the stream.
     */
    fun start(request: PlaybackRequest, events: PlaybackEvents): Boolean

    /**
     * Resumes at the given rate.
     */
    fun resume(rate: Float)

    fun pause()

    /**
     * Moves to millis and answers whether the engine accepted the move.
     */
    fun seek(millis: Long): Boolean

    /** Sets the playback rate. */
    fun rate(rate: Float)

    /** Mutes or unmutes the engine's own output. */
    fun mute(muted: Boolean)

    fun stop()

    /** Forgets what playback has been told about the loaded stream. */
    fun forget()

    /** The video plane, laid out by [modifier]. */
    @Composable
    fun VideoSurface(modifier: Modifier)
}
