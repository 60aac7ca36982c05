/*
 * A daemon worker thread reads 20 ms chunks from the capture line into the encoder. It keeps a
 * running peak and a sample count in atomics, which callers poll through level and elapsedSeconds.
 * The worker ends on its own once the limit is reached (events.limit) or the encoder fails
 * (events.broken). The caller must still call stop, which joins the worker before closing the line
 * and the encoder.
 */
package life.lifeos.core.featurekit.device

import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import life.lifeos.core.observability.Logger

class LineRecording(
    private val capture: LineCapture,
    private val limit: Long,
    private val events: MicrophoneEvents,
    private val logger: Logger,
) : MicrophoneRecording {

    private val peak = AtomicInteger()
    private val samples = AtomicLong()
    private val worker = Thread(::pump, "lifeos-voice-recording").apply { isDaemon = true }

    /**
     * These flags are volatile because one thread writes them and the other reads them.
     */
    @Volatile private var running = true
    @Volatile private var broken = false

    fun begin() {
        capture.line.start()
        worker.start()
    }

    /**
     * Resetting to zero on each call means every poll reports the loudest sample since the
     * previous poll.
     */
    override fun level(): Double = VoiceLevel.of(peak.getAndSet(0))

    /**
     * For example, 96000 samples gives 2.0 seconds.
     */
    override fun elapsedSeconds(): Double = samples.get().toDouble() / 48000

    override fun stop(): Boolean {
        running = false
        // Stopping the line unblocks a pending read, so the join below can return. Closing only
        // after the join keeps the worker from writing concurrently. Finishing is skipped after an
        // encode failure, but the encoder is always closed.
        capture.line.stop()
        worker.join()
        capture.line.close()
        val finished = !broken && finish()
        capture.encoder.close()
        return finished
    }

    private fun finish(): Boolean =
        try {
            capture.encoder.finish()
            true
        } catch (failure: IOException) {
            logger.warning(
                "voice_recording_stop_failed",
                mapOf("reason" to (failure.message ?: "voice_finish_failed")),
            )
            false
        }

    private fun pump() {
        val chunk = ByteArray(LineMicrophone.CHUNK_BYTES)
        while (running) {
            val read = capture.line.read(chunk, 0, chunk.size)
            // An empty read, such as after stop, loops back so that running is checked again.
            if (read <= 0) {
                continue
            }
            if (!encode(chunk, read)) {
                return
            }
            // The limit is checked only after a whole chunk, so the count can pass it by up to 960
            // samples.
            if (samples.get() >= limit) {
                events.limit()
                return
            }
        }
    }

    private fun encode(chunk: ByteArray, read: Int): Boolean {
        try {
            capture.encoder.write(chunk, read)
        } catch (failure: IOException) {
            broken = true
            events.broken(failure.message ?: "voice_encode_failed")
            return false
        }
        peak.accumulateAndGet(peakOf(chunk, read), ::maxOf)
        // Two bytes make one sample, so 1920 bytes add 960.
        samples.addAndGet(read / 2L)
        return true
    }

    // Samples are signed 16-bit little-endian.
    private fun peakOf(chunk: ByteArray, read: Int): Int {
        var loudest = 0
        // The read - 1 bound drops an odd trailing byte.
        for (index in 0 until read - 1 step 2) {
            // The bytes 0x00, 0x80 give -32768 after toShort, so the peak is 32768.
            val sample = (chunk[index].toInt() and 0xFF) or (chunk[index + 1].toInt() shl 8)
            loudest = maxOf(loudest, abs(sample.toShort().toInt()))
        }
        return loudest
    }
}
