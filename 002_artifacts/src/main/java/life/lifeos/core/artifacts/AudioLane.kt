/*
 * Decodes one audio stream, passes the frames through an atempo filter graph that ends in the
 * device format, and writes the resulting PCM to an AudioOutput. Callers feed packets to decode,
 * with a null packet at end of stream. After a seek, reset rebuilds the decoder, filter and output
 * state and drops frames that end before the target. rate changes the tempo in place.
 */
package life.lifeos.core.artifacts

import java.io.IOException

import org.bytedeco.ffmpeg.avcodec.AVPacket
import org.bytedeco.ffmpeg.avformat.AVStream
import org.bytedeco.ffmpeg.avutil.AVFrame
import org.bytedeco.ffmpeg.global.avutil

// Audio lane: decode, retime and hand to the device.
internal class AudioLane private constructor(
    private val decoder: FfmpegDecoder,
    val output: AudioOutput,
    private var rate: Float,
) : AutoCloseable {
    val index: Int = decoder.index
    /**
     * Seek target in millis. reset sets it, and keep clears it at the first frame that reaches
     * past it, so every later frame is kept.
     */
    private var from: Long? = null
    private var filter = build(rate)
    private var pcm = ByteArray(INITIAL_BYTES)

    fun decode(packet: AVPacket?, buffers: FfmpegBuffers, control: SessionControl) {
        decoder.decode(packet, buffers.frame) { decoded ->
            if (keep(decoded)) {
                filter.push(decoded)
                drain(buffers.filtered, control)
            }
        }
        if (packet == null) {
            filter.push(null) // end of stream flushes the retimed tail
            drain(buffers.filtered, control)
        }
    }

    fun reset(target: Long) {
        decoder.flush()
        filter.close()
        filter = build(rate)
        output.flush()
        from = target
    }

    fun rate(rate: Float) {
        this.rate = rate
        // Changes the tempo in the running graph; the stored rate is what reset rebuilds the graph
        // with.
        filter.command(TEMPO, "tempo", rate.toString())
    }

    override fun close() {
        output.flush()
        output.close()
        filter.close()
        decoder.close()
    }

    private fun build(rate: Float): FrameFilter =
        FrameFilter.build(FilterInputs.audio(decoder), "$TEMPO=tempo=$rate,${AudioOutput.FORMAT}")

    private fun keep(frame: AVFrame): Boolean {
        val target = from ?: return true
        val start = decoder.millis(frame) ?: return true
        // Integer millis: 1024 samples at 48000 Hz give 1024000 / 48000 = 21, so a frame starting
        // at 980 ends at 1001 and is kept for target 1000.
        val end = start + frame.nb_samples() * MILLIS / frame.sample_rate().coerceAtLeast(1)
        if (end <= target) return false
        from = null
        return true
    }

    private fun drain(filtered: AVFrame, control: SessionControl) {
        while (filter.pull(filtered)) {
            try {
                write(filtered, control)
            } finally {
                // Runs even when write throws, so the shared filtered frame is empty before the
                // next pull reuses it.
                avutil.av_frame_unref(filtered)
            }
        }
    }

    private fun write(frame: AVFrame, control: SessionControl) {
        val length = frame.nb_samples() * AudioOutput.FRAME_BYTES
        if (pcm.size < length) pcm = ByteArray(length)
        frame.data(0).get(pcm, 0, length)
        var written = 0
        // Keeps writing until the device has taken the whole frame or the session is interrupted.
        // When the device takes nothing, it calls control.awaitChange with STALL_MILLIS before
        // retrying.
        while (written < length && !control.interrupted) {
            val taken = output.write(pcm, written, length - written)
            if (taken == 0) control.awaitChange(STALL_MILLIS)
            written += taken
        }
    }

    companion object {
        // On failure, whatever was already opened is released before the error is rethrown.
        fun open(stream: AVStream, rate: Float, outputs: AudioOutputs): AudioLane {
            val decoder = FfmpegDecoder.open(stream)
            var output: AudioOutput? = null
            try {
                output = outputs.open()
                return AudioLane(decoder, output, rate)
            } catch (failure: IOException) {
                output?.close()
                decoder.close()
                throw failure
            }
        }

        private const val INITIAL_BYTES = 16 * 1024
        private const val STALL_MILLIS = 20L
        private const val MILLIS = 1000L
        private const val TEMPO = "atempo"
    }
}
