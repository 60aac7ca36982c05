package life.lifeos.core.artifacts

import java.io.File
import java.io.IOException
import kotlin.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.bytedeco.ffmpeg.avformat.AVStream
import org.bytedeco.ffmpeg.avutil.AVFrame
import org.bytedeco.ffmpeg.global.avcodec
import org.bytedeco.ffmpeg.global.avutil
import org.bytedeco.javacpp.ShortPointer

/**
 * Decodes an audio track to 16-bit PCM with FFmpeg and hands it to [WaveformSampler]
 * for peaks and peak shares. Owns nothing longer than one call.
 */
internal object WaveformDecoder {

    /** Filter chain pinning the output to interleaved s16, so frames read uniformly. */
    private const val SIXTEEN_BIT = "aformat=sample_fmts=s16"

    private const val MICROS = 1_000_000.0

    /** Demuxer duration is reported in milliseconds; the PCM policy speaks microseconds. */
    private const val MILLIS_TO_MICROS = 1_000L

    suspend fun measure(file: File, count: Int): Waveform =
        decoded(file).let { pcm -> pcm.sampler.waveform(pcm.sampleRate, count) }

    /** Exactly [count] peak shares of the decoded track. */
    suspend fun peakShares(file: File, count: Int): List<Double> =
        decoded(file).sampler.peakShares(count)

    /** Decodes the whole audio track off the main thread, refusing a track [PcmLimits] does not accept. */
    private suspend fun decoded(file: File): DecodedPcm = withContext(Dispatchers.IO) {
        FfmpegInput.open(MediaInput.Local(file)).use { input ->
            val stream = input.stream(1) ?: throw IOException("waveform_no_audio")
            val track = trackOf(stream, input)
            // A refused track fails before any decoder or filter is opened.
            if (!PcmLimits.accepts(track)) throw IOException("waveform_track_refused")
            FfmpegDecoder.open(stream).use { decoder ->
                FrameFilter.build(FilterInputs.audio(decoder), SIXTEEN_BIT).use { filtered ->
                    FfmpegBuffers().use { buffers ->
                        // Decode and sample in one pass - an hour never lands in memory.
                        pump(input, decoder, WaveformPass(buffers, filtered, track))
                    }
                }
            }
        }
    }

    private suspend fun pump(
        input: FfmpegInput,
        decoder: FfmpegDecoder,
        pass: WaveformPass,
    ): DecodedPcm {
        // Upper bound on the packets read in one pass.
        repeat(PcmLimits.MAX_LOOP_STEPS) {
            // Checks for cancellation once per packet, so a long decode can be stopped.
            currentCoroutineContext().ensureActive()
            if (input.read(pass.buffers.packet)) {
                try {
                    if (pass.buffers.packet.stream_index() == decoder.index) {
                        decoder.decode(pass.buffers.packet, pass.buffers.frame) { pass.take(it) }
                    }
                } finally {
                    // The packet is reused for every read, so it is released even when decoding
                    // throws.
                    avcodec.av_packet_unref(pass.buffers.packet)
                }
                // Once more frames than PcmLimits.maxFrames were sampled, reading stops and the
                // partial result is returned.
                if (pass.exhausted) return pass.decoded()
            } else {
                // End of input: a null packet, then a null filter input, lets both flush the
                // frames they still hold.
                decoder.decode(null, pass.buffers.frame) { pass.take(it) }
                pass.finish()
                return pass.decoded()
            }
        }
        // Hitting the packet cap also returns what was sampled so far rather than failing.
        return pass.decoded()
    }

    /** Probes the audio stream's format and declared duration. */
    private fun trackOf(stream: AVStream, input: FfmpegInput): PcmLimits.Track {
        val params = stream.codecpar()
        // Stream duration is in time_base units: 441000 at 1/44100 is 10 s, or 10_000_000 micros.
        val bounded = stream.duration()
            .takeIf { it > 0 && it != avutil.AV_NOPTS_VALUE }
            ?.let { parsed ->
                (parsed * avutil.av_q2d(stream.time_base()) * MICROS).toLong()
            }
        return PcmLimits.Track(
            sampleRate = params.sample_rate(),
            channels = params.ch_layout().nb_channels(),
            // The stream's own duration is preferred; the demuxer's estimate is the
            // fallback for streams that carry no duration of their own.
            durationMicros = bounded ?: input.durationMillis?.times(MILLIS_TO_MICROS),
        )
    }

    /** One decode pass's mutable state. */
    private class WaveformPass(
        val buffers: FfmpegBuffers,
        private val filter: FrameFilter,
        private var track: PcmLimits.Track,
    ) {
        private val sampler = WaveformSampler(PcmLimits.expectedFrames(track))

        val exhausted: Boolean get() = sampler.frames > PcmLimits.maxFrames(track)

        fun take(frame: AVFrame) {
            filter.push(frame)
            drain()
        }

        fun finish() {
            filter.push(null)
            drain()
        }

        fun decoded(): DecodedPcm = DecodedPcm(sampler, track.sampleRate.toDouble())

        private fun drain() {
            val out = buffers.filtered
            while (filter.pull(out)) {
                try {
                    val channels = out.ch_layout().nb_channels()
                    // Filter output can differ in rate or channel count from what the stream
                    // declared, so each frame is re-checked and decoded() reports the output's
                    // rate.
                    track = track.copy(sampleRate = out.sample_rate(), channels = channels)
                        .takeIf { PcmLimits.accepts(it) }
                        ?: throw IOException("waveform_output_refused")
                    // Interleaved s16 keeps every channel in plane 0, so 1024 samples of stereo
                    // fill 2048 shorts.
                    val total = out.nb_samples() * channels
                    val raw = ShortArray(total)
                    ShortPointer(out.data(0)).get(raw)
                    sampler.take(PcmLimits.monoFrames(raw, total, channels))
                } finally {
                    // The filtered frame is reused on every pull, so it is released even on
                    // refusal.
                    avutil.av_frame_unref(out)
                }
            }
        }
    }
}
