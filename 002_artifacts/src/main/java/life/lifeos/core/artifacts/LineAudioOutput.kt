/*
 * Streams 16-bit stereo PCM to a Java Sound line and tracks how many written frames have not been
 * played yet. open creates and starts the line before wrapping it, and every later call acts on
 * that one line.
 */
package life.lifeos.core.artifacts

import java.io.IOException
import java.util.concurrent.atomic.AtomicLong
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.LineUnavailableException
import javax.sound.sampled.SourceDataLine

/**
 * [AudioOutput] backed by a JVM [SourceDataLine].
 */
class LineAudioOutput private constructor(private val line: SourceDataLine) : AudioOutput {
    /**
     * Starts at the line's current position, so pendingFrames begins at 0.
     */
    private val written = AtomicLong(line.longFramePosition)

    override val playedFrames: Long get() = line.longFramePosition
    override val pendingFrames: Long get() = (written.get() - line.longFramePosition).coerceAtLeast(0)

    override fun write(bytes: ByteArray, offset: Int, length: Int): Int {
        val accepted = line.write(bytes, offset, length) // blocks when the writer runs ahead
        // Bytes become frames at 4 bytes per frame (2 channels × 16 bits), so 4096 accepted bytes
        // add 1024 frames.
        written.addAndGet((accepted / (CHANNELS * BITS / 8)).toLong())
        return accepted
    }

    // Pause stops the line without draining the buffered frames.
    override fun pause() = line.stop()
    override fun resume() = line.start()

    override fun flush() {
        line.flush() // drops the BUFFERED, unheard frames
        written.set(line.longFramePosition) // pending returns to exactly 0
    }

    override fun close() = line.close()

    companion object : AudioOutputs {
        override fun open(): AudioOutput {
            // Signed little-endian PCM, 16 bits per sample, 2 channels.
            val format = AudioFormat(AudioOutput.SAMPLE_RATE.toFloat(), BITS, CHANNELS, true, false)
            val line = try {
                AudioSystem.getSourceDataLine(format).also {
                    // ~250 ms of buffering.
                    it.open(format, BUFFER_BYTES)
                }
            } catch (busy: LineUnavailableException) {
                // Each failure to get or open the line turns into the same IOException, with the
                // cause kept.
                throw IOException("audio_output_unavailable", busy)
            } catch (missing: IllegalArgumentException) {
                throw IOException("audio_output_unavailable", missing)
            } catch (denied: SecurityException) {
                throw IOException("audio_output_unavailable", denied)
            }
            line.start()
            return LineAudioOutput(line)
        }

        private const val BITS = 16
        private const val CHANNELS = 2
        // At 4 bytes per frame this holds 12,000 frames.
        private const val BUFFER_BYTES = 48_000
    }
}
