package life.lifeos.core.artifacts

import kotlinx.serialization.Serializable
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Audio as amplitude across time: one relative level per bar, and the clip's length when known.
 */
@Serializable
public data class Waveform(
    /** Each bar's relative amplitude, from 0.0 (silence) to 1.0 (the loudest part of the clip). */
    val bars: List<Double>,
    /** The clip's length, when known. */
    val duration: Double? = null,
) {
    /**
     * True for an empty list and for any list of equal levels, including a measured clip where
     * every bar reached the peak.
     */
    public val isNeutral: Boolean get() = bars.toSet().size <= 1

    public companion object {
        /** The default number of bars. */
        public const val BAR_COUNT: Int = 40

        /** The lowest level a measured bar is given. */
        public const val FLOOR: Double = 0.08

        /** The level of every bar in a neutral waveform. */
        private const val NEUTRAL_LEVEL: Double = 0.24

        /** Flat waves, for when nothing was measured. */
        public fun neutral(count: Int = BAR_COUNT, duration: Double? = null): Waveform =
            Waveform(List(count.coerceAtLeast(0)) { NEUTRAL_LEVEL }, duration)

        /**
         * How many of [count] bars have been played at [position] of a clip lasting [duration],
         * clamped to 0..[count]; 0 when the duration or the count is not positive.
         */
        public fun progressIndex(position: Double, duration: Double, count: Int): Int = when {
            // Guards the division below. Otherwise 15 s into a 60 s clip with 40 bars gives 10,
            // and positions outside the clip clamp to 0 or count.
            duration <= 0.0 -> 0
            count <= 0 -> 0
            else -> ((position / duration) * count.toDouble())
                .toInt()
                .coerceIn(0, count)
        }

        /**
         * A real measurement: each bar is the RMS energy of its slice of [samples], normalised to the
         * loudest bar and lifted to at least [FLOOR].  Falls back to [neutral] when there is nothing
         * to measure.
         */
        @Suppress("MagicNumber")
        public fun measured(samples: FloatArray, count: Int = BAR_COUNT, duration: Double?): Waveform {
            if (count <= 0 || samples.isEmpty()) return neutral(count, duration)

            // Slices never overlap and samples past count × width are dropped: 100 samples over 40
            // bars gives width 2, so only the first 80 are read.
            val width = max(1, samples.size / count)
            val energies =
                List(count) { bar ->
                    val start = bar * width
                    // With fewer samples than bars, trailing bars lie past the end and stay silent
                    // until lifted to FLOOR.
                    if (start >= samples.size) {
                        0.0
                    } else {
                        val end = min(samples.size, start + width)
                        var sumOfSquares = 0.0
                        var index = start
                        while (index < end) {
                            val sample = samples[index].toDouble()
                            sumOfSquares += sample * sample
                            index++
                        }
                        sqrt(sumOfSquares / (end - start))
                    }
                }
            val peak = energies.maxOrNull() ?: 0.0
            // All-silent input would divide by zero below, so it gets the flat look instead.
            if (peak <= 0.0) return neutral(count, duration)
            return Waveform(energies.map { max(FLOOR, it / peak) }, duration)
        }
    }
}
