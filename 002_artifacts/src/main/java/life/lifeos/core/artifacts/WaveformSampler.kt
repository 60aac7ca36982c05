package life.lifeos.core.artifacts

import kotlin.math.abs

/**
 * Streams decoded audio downward to what a timeline can keep: a duration plus
 * roughly [TARGET_SAMPLES] strided samples.
 *
 * Frames arrive in chunks, and only every [step]-th one is kept, so the footprint
 * follows [TARGET_SAMPLES] rather than the file length.
 *
 * Striding alone can miss short peaks, so [peakShares] works from the exact
 * per-step maxima instead, normalised against a floor ([QUIET_PEAK]).
 */
class WaveformSampler(
    expectedFrames: Long,
) {
    /**
     * One stride per TARGET_SAMPLES share of the file: 480_000 expected frames keep every 10th
     * frame. Shorter or unknown (zero) lengths keep every frame.
     */
    private val step: Long = maxOf(1L, expectedFrames / TARGET_SAMPLES)

    private var collected: FloatArray = FloatArray(0)
    private var count: Int = 0

    // Per-[step] maximum |value|. Grows on demand, since the real frame count is
    // known only once the source drains.
    private var peaks: FloatArray = FloatArray(0)
    private var blocks: Int = 0

    var frames: Long = 0L
        private set

    /** Mono samples kept for [Waveform.measured]. */
    val samples: FloatArray get() = collected.copyOf(count)

    fun take(
        chunk: FloatArray,
        size: Int = chunk.size,
    ) {
        // First index in this chunk whose global frame number is a multiple of step. With step 10
        // and 25 frames already seen, this is 5, so frame 30 is kept.
        val offset = ((step - (frames % step)) % step).toInt()
        var i = offset
        while (i < size) {
            append(chunk[i])
            i += step.toInt()
        }
        // Every frame counts towards its block's peak, not only the strided ones.
        notePeaks(chunk, size)
        frames += size
    }

    /**
     * Loudness of the [count] equal slices of the track: the largest magnitude in
     * each slice, normalised against the loudest slice, or against [QUIET_PEAK]
     * when the whole track is quieter than that.
     */
    fun peakShares(count: Int): List<Double> {
        val out = DoubleArray(maxOf(0, count))
        if (frames > 0 && count > 0) {
            for (block in 0 until blocks) {
                // Maps the block's first frame onto a bar. With step 10, 100 frames and 4 bars,
                // block 9 starts at frame 90 and lands in bar 3.
                val bar = ((block * step * count) / frames).toInt().coerceAtMost(count - 1)
                out[bar] = maxOf(out[bar], peaks[block].toDouble())
            }
        }
        // Empty or all-zero output divides by QUIET_PEAK, so shares stay at 0 rather than NaN.
        val scale = maxOf(out.maxOrNull() ?: 0.0, QUIET_PEAK)
        return out.map { it / scale }
    }

    // Block of the i-th sample is derived from the running frame count, so the
    // bookkeeping survives chunk boundaries.
    private fun notePeaks(chunk: FloatArray, size: Int) {
        for (i in 0 until size) {
            val block = ((frames + i) / step).toInt()
            // Doubles capacity, at least INITIAL_CAPACITY, so growth stays amortised as blocks
            // arrive one frame at a time.
            if (block >= peaks.size) peaks = peaks.copyOf(maxOf(INITIAL_CAPACITY, maxOf(block + 1, peaks.size * 2)))
            if (block >= blocks) blocks = block + 1
            peaks[block] = maxOf(peaks[block], abs(chunk[i]))
        }
    }

    fun waveform(
        sampleRate: Double,
        count: Int = 40,
    ): Waveform = if (frames > 0 && sampleRate > 0.0) Waveform.measured(samples, count, frames / sampleRate) else Waveform.neutral(count)

    private fun append(value: Float) {
        if (count == collected.size) {
            collected = collected.copyOf(maxOf(INITIAL_CAPACITY, collected.size * 2))
        }
        collected[count++] = value
    }

    companion object {
        // Floor for normalisation, so a near-silent track is not blown up to full height.
        private const val QUIET_PEAK = 0.01
        private const val INITIAL_CAPACITY = 1024

        /** Approximate number of samples kept, which sets the stride. */
        const val TARGET_SAMPLES: Long = 48_000
    }
}
