package life.lifeos.core.artifacts

import kotlin.ranges.coerceIn

/** Device safety limits for decoded PCM. */
object PcmLimits {
    const val MAX_SOURCE_BYTES = 8L * 1024 * 1024
    const val MAX_SECONDS = 30L * 60
    const val MAX_LOOP_STEPS = 200_000

    private const val MICROS = 1_000_000L
    private val sampleRates = 8_000..192_000
    private val channels = 1..8

    data class Track(
        val sampleRate: Int,
        val channels: Int,
        val durationMicros: Long?,
    )

    /**
     * A null duration is accepted. Durations up to 30 minutes inclusive pass.
     */
    fun accepts(track: Track): Boolean =
        track.sampleRate in sampleRates &&
            track.channels in channels &&
            (track.durationMicros ?: 0L) in 0L..(MAX_SECONDS * MICROS)

    /**
     * At 48,000 Hz this is 86,400,000 frames.
     */
    fun maxFrames(track: Track): Long = MAX_SECONDS * track.sampleRate

    /** Frame count expected from the track's duration, clamped to 1..[maxFrames]. */
    fun expectedFrames(track: Track): Long {
        val duration = track.durationMicros ?: return maxFrames(track)
        // For example, 2,500,000 µs at 44,100 Hz gives 110,250 frames.
        return (duration * track.sampleRate / MICROS)
            .coerceIn(1L, maxFrames(track))
    }

    /** [interleaved] contains [size] samples of which only the prefix up to [size] is valid. */
    fun monoFrames(
        interleaved: ShortArray,
        size: Int,
        channels: Int,
    ): FloatArray {
        // A trailing partial frame is dropped. Channels are averaged, and Short.MAX_VALUE maps to
        // 1.0.
        val frames = size / channels
        return FloatArray(frames) { frame ->
            var total = 0f
            repeat(channels) { channel ->
                total += interleaved[frame * channels + channel].toFloat()
            }
            total / channels / Short.MAX_VALUE.toFloat()
        }
    }
}
