package life.lifeos.core.callmedia

import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Synthesized call-control tones, rendered as raw 16-bit little-endian mono PCM: an outgoing
 * call's [RINGBACK] and an incoming call's [RINGTONE].
 */
internal class TonePattern(val segments: List<ToneSegment>) {
    /** Renders one full cycle of this pattern as 16-bit mono PCM at [sampleRate]. */
    fun cycle(sampleRate: Int): ByteArray {
        val samples = segments.flatMap { samplesOf(it, sampleRate).asList() }
        val bytes = ByteArray(samples.size * 2)
        samples.forEachIndexed { index, value ->
            bytes[index * 2] = (value and BYTE_MASK).toByte()
            bytes[index * 2 + 1] = ((value shr 8) and BYTE_MASK).toByte()
        }
        return bytes
    }

    private fun samplesOf(segment: ToneSegment, sampleRate: Int): IntArray {
        // Integer division truncates. For example, 1000 ms at 48000 Hz gives 48000 samples. 4000
        // ms at 48000 Hz gives 192,000,000 before dividing, which fits in an Int.
        val total = segment.millis * sampleRate / MILLIS_PER_SECOND
        if (segment.frequencies.isEmpty()) return IntArray(total)
        // The fade is capped at half the segment so the two ramps never overlap. For example, 5 ms
        // at 48000 Hz gives 240 samples.
        val fade = minOf(total / 2, sampleRate * FADE_MILLIS / MILLIS_PER_SECOND)
        return IntArray(total) { sample ->
            val time = sample.toDouble() / sampleRate
            // Averaging the frequencies keeps the wave within ±1. The peak is then about 0.3 ×
            // 32767 ≈ 9830, well inside the Short range.
            val wave = segment.frequencies.sumOf { sin(2 * PI * it * time) } / segment.frequencies.size
            // The envelope rises linearly from 0 at both ends. coerceAtLeast(1) avoids dividing by
            // zero when fade is 0.
            val envelope = minOf(1.0, minOf(sample, total - 1 - sample).toDouble() / fade.coerceAtLeast(1))
            (wave * envelope * LEVEL * Short.MAX_VALUE).roundToInt()
        }
    }

    internal companion object {
        /** The 1 s 425 Hz tone then 4 s of silence outgoing ringback cycle. */
        val RINGBACK = TonePattern(
            listOf(ToneSegment(listOf(425.0), millis = 1_000), ToneSegment(emptyList(), millis = 4_000)),
        )

        /** Two 400 ms bursts of 880 Hz and 1320 Hz with a 200 ms gap, then 2 s of silence. */
        val RINGTONE = TonePattern(
            listOf(
                ToneSegment(listOf(880.0, 1_320.0), millis = 400),
                ToneSegment(emptyList(), millis = 200),
                ToneSegment(listOf(880.0, 1_320.0), millis = 400),
                ToneSegment(emptyList(), millis = 2_000),
            ),
        )

        private const val MILLIS_PER_SECOND = 1_000
        private const val FADE_MILLIS = 5
        private const val LEVEL = 0.3
        private const val BYTE_MASK = 0xFF
    }
}
