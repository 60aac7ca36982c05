/*
 * Encodes 16-bit mono PCM at 48 kHz into an Ogg file holding one Opus stream, using the FFmpeg
 * bindings. open allocates the Ogg output, configures and opens the libopus encoder, adds one
 * stream, opens the target file and writes the header. write collects bytes into one encoder frame
 * and encodes each full frame. finish encodes the partial remainder, drains the encoder and writes
 * the trailer. close frees the native objects at most once.
 */
package life.lifeos.core.artifacts

import java.io.File
import java.io.IOException

import kotlin.text.Charsets

import org.bytedeco.ffmpeg.avcodec.AVCodecContext
import org.bytedeco.ffmpeg.avcodec.AVPacket
import org.bytedeco.ffmpeg.avformat.AVFormatContext
import org.bytedeco.ffmpeg.avformat.AVIOContext
import org.bytedeco.ffmpeg.avformat.AVStream
import org.bytedeco.ffmpeg.avutil.AVFrame
import org.bytedeco.ffmpeg.global.avcodec
import org.bytedeco.ffmpeg.global.avformat
import org.bytedeco.ffmpeg.global.avutil
import org.bytedeco.javacpp.BytePointer
import org.bytedeco.javacpp.PointerPointer

class OggOpusEncoder private constructor(
    private val format: AVFormatContext,
    private val context: AVCodecContext,
    private val stream: AVStream,
) : AutoCloseable {
    private val frame = avutil.av_frame_alloc() ?: throw IOException("voice_alloc_failed")
    private val packet = avcodec.av_packet_alloc() ?: throw IOException("voice_alloc_failed")
    /**
     * Read from the opened encoder, so open must configure the context before construction.
     * pending holds two bytes per sample.
     */
    private val frameSamples = context.frame_size()

    // One codec frame of 16-bit mono PCM, collected across write calls.
    private val pending = ByteArray(frameSamples * 2)
    private var filled = 0
    /**
     * Running sample count, used as the next frame's pts in the 1/48000 time base; with a frame
     * size of 960, the third frame gets pts 1920.
     */
    private var samples = 0L
    private var closed = false

    init {
        frame.format(avutil.AV_SAMPLE_FMT_S16)
        frame.sample_rate(SAMPLE_RATE)
        frame.nb_samples(frameSamples)
        orFail(avutil.av_channel_layout_copy(frame.ch_layout(), context.ch_layout()), "voice_alloc_failed")
        orFail(avutil.av_frame_get_buffer(frame, 0), "voice_alloc_failed")
    }

    /**
     * Copies only the space left in pending on each pass. With 1920-byte pending already holding
     * 1000 bytes, a 3000-byte write copies 920 and encodes, then copies 1920 and encodes, and
     * leaves 160 bytes pending.
     */
    fun write(pcm: ByteArray, length: Int) {
        var offset = 0
        while (offset < length) {
            val count = minOf(length - offset, pending.size - filled)
            pcm.copyInto(pending, filled, offset, offset + count)
            filled += count
            offset += count
            if (filled == pending.size) {
                encodePending()
            }
        }
    }

    fun finish() {
        if (filled > 0) {
            encodePending()
        }
        // A null frame puts the encoder into draining mode, so it emits its buffered packets and
        // then reports EOF, which ends the loop in send.
        send(null)
        orFail(avformat.av_write_trailer(format), "voice_write_failed")
    }

    override fun close() {
        if (closed) {
            return
        }
        // Set before freeing so that a second close frees nothing twice.
        closed = true
        avutil.av_frame_free(frame)
        avcodec.av_packet_free(packet)
        avcodec.avcodec_free_context(context)
        format.pb()?.let(avformat::avio_close)
        avformat.avformat_free_context(format)
    }

    private fun encodePending() {
        // Makes sure the encoder no longer shares the frame buffer before it is overwritten.
        orFail(avutil.av_frame_make_writable(frame), "voice_encode_failed")
        // Only the final frame from finish can be shorter than frameSamples.
        frame.nb_samples(filled / 2)
        frame.data(0).put(pending, 0, filled)
        frame.pts(samples)
        samples += (filled / 2).toLong()
        filled = 0
        send(frame)
    }

    private fun send(input: AVFrame?) {
        orFail(avcodec.avcodec_send_frame(context, input), "voice_encode_failed")
        while (true) {
            val received = avcodec.avcodec_receive_packet(context, packet)
            // EAGAIN means the encoder wants more input. EOF comes only after the drain in finish.
            // Any other negative code fails.
            if (received == org.bytedeco.ffmpeg.presets.avutil.AVERROR_EAGAIN() || received == avutil.AVERROR_EOF) {
                return
            }
            orFail(received, "voice_encode_failed")
            // The muxer may change the stream time base while writing the header, so packet times
            // are converted from the codec base.
            avcodec.av_packet_rescale_ts(packet, context.time_base(), stream.time_base())
            packet.stream_index(stream.index())
            orFail(avformat.av_interleaved_write_frame(format, packet), "voice_write_failed")
        }
    }

    companion object {
        const val SAMPLE_RATE = 48_000

        fun open(target: File, bitRate: Int): OggOpusEncoder {
            FfmpegRuntime.ensure()
            // Starts as a null holder that the allocation call fills in.
            val format = AVFormatContext(null)
            orFail(
                avformat.avformat_alloc_output_context2(format, null, "ogg", null),
                "voice_alloc_failed",
            )
            // Only the format context exists at this point, so it is the only thing freed if the
            // encoder fails.
            val context = try {
                encoder(format, bitRate)
            } catch (failure: IOException) {
                avformat.avformat_free_context(format)
                throw failure
            }
            try {
                val stream = avformat.avformat_new_stream(format, null)
                    ?: throw IOException("voice_alloc_failed")
                orFail(
                    avcodec.avcodec_parameters_from_context(stream.codecpar(), context),
                    "voice_alloc_failed",
                )
                stream.time_base(context.time_base())
                openFile(format, target)
                orFail(avformat.avformat_write_header(format, null as PointerPointer<*>?), "voice_write_failed")
                return OggOpusEncoder(format, context, stream)
            } catch (failure: IOException) {
                // Frees in reverse order of creation. pb is still null if the file never opened.
                avcodec.avcodec_free_context(context)
                format.pb()?.let(avformat::avio_close)
                avformat.avformat_free_context(format)
                throw failure
            }
        }

        private fun encoder(format: AVFormatContext, bitRate: Int): AVCodecContext {
            val codec = avcodec.avcodec_find_encoder_by_name("libopus")
                ?: throw IOException("voice_encoder_missing")
            val context = avcodec.avcodec_alloc_context3(codec)
                ?: throw IOException("voice_alloc_failed")
            try {
                context.sample_rate(SAMPLE_RATE)
                context.sample_fmt(avutil.AV_SAMPLE_FMT_S16)
                avutil.av_channel_layout_default(context.ch_layout(), 1)
                context.bit_rate(bitRate.toLong())
                context.time_base(avutil.av_make_q(1, SAMPLE_RATE))
                // Some muxers need codec headers in extradata rather than in the stream, which
                // this flag requests.
                if (format.oformat().flags() and avformat.AVFMT_GLOBALHEADER != 0) {
                    context.flags(context.flags() or avcodec.AV_CODEC_FLAG_GLOBAL_HEADER)
                }
                orFail(avcodec.avcodec_open2(context, codec, null as PointerPointer<*>?), "voice_encoder_refused")
                return context
            } catch (failure: IOException) {
                avcodec.avcodec_free_context(context)
                throw failure
            }
        }

        private fun openFile(format: AVFormatContext, target: File) {
            val io = AVIOContext(null)
            BytePointer(target.path, Charsets.UTF_8).use { path ->
                orFail(
                    avformat.avio_open(io, path, avformat.AVIO_FLAG_WRITE),
                    "voice_file_failed",
                )
            }
            // Attaches the opened file so that writing the header, the packets and the trailer
            // goes to it, and close closes it.
            format.pb(io)
        }
    }
}
