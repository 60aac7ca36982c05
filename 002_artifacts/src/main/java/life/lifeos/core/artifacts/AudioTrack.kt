package life.lifeos.core.artifacts

import kotlin.math.min
import kotlin.math.roundToInt

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

// Display values for one audio row, derived from the playback state and this artifact's
// waveform record.
data class AudioTrack(
    val artifact: RoomArtifact,
    val playback: PlaybackState,
    val waveform: Waveform,
) {
    val isCurrent: Boolean get() = playback.isCurrent(artifact.id)
    /**
     * A track that is not current reads Idle even while another session plays or fails.
     */
    val phase: PlaybackPhase get() = if (isCurrent) playback.phase else PlaybackPhase.Idle
    val isPlaying: Boolean get() = phase == PlaybackPhase.Playing

    // A failed phase without a recorded cause reads as unreadable.
    val failure: PlaybackFailure? get() =
        if (phase == PlaybackPhase.Failed) playback.failure ?: PlaybackFailure.Unreadable else null

    // The same playability decision ArtifactDisplay makes for this artifact.
    val isPlayable: Boolean get() = ArtifactDisplay.of(artifact).isPlayable

    // Position and session duration come only from the session of this artifact; otherwise
    // the duration falls back to the waveform record.
    val position: Double get() = if (isCurrent) playback.position else 0.0
    /**
     * A current session without a duration still falls through to the waveform value.
     */
    val duration: Double? get() = (if (isCurrent) playback.duration else null) ?: waveform.duration

    // The speed control shows while this track is playing or paused.
    val showsSpeed: Boolean get() = phase == PlaybackPhase.Playing || phase == PlaybackPhase.Paused

    val progress: Double
        get() {
            val total = duration ?: return 0.0
            // Progress is clamped to 1 when position overruns, so 90 s of a 60 s track gives 1.0.
            // A zero or unknown duration gives 0.
            return if (total > 0) min(1.0, position / total) else 0.0
        }

    // Live position while playing or paused, otherwise the duration if known.
    val clock: String?
        get() = when {
            // Seconds are rounded, so 59.6 shows as 1:00-style 60 seconds.
            showsSpeed -> DurationFormat.clock(position.roundToInt())
            else -> duration?.let { DurationFormat.clock(it.roundToInt()) }
        }

    fun value(localizer: Localizer): String =
        localizer.text(
            StringKeys.conversationVoicePlayerValue,
            mapOf(
                "position" to DurationFormat.clock(position.roundToInt()),
                "duration" to DurationFormat.clock((duration ?: 0.0).roundToInt()),
            ),
        )

    fun seekTarget(fraction: Double): Double? {
        val total = duration ?: return null
        // Seeking applies only to the current track. The fraction is clamped, so 1.5 on a 120 s
        // track targets 120.0.
        return if (isCurrent) fraction.coerceIn(0.0, 1.0) * total else null
    }
}
