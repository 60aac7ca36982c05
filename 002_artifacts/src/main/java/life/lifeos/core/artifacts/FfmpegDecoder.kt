package life.lifeos.core.artifacts

import java.io.IOException

import org.bytedeco.ffmpeg.avcodec.AVCodecContext
import org.bytedeco.ffmpeg.avcodec.AVPacket
import org.bytedeco.ffmpeg.avformat.AVStream
import org.bytedeco.ffmpeg.avutil.AVDictionary
import org.bytedeco.ffmpeg.avutil.AVFrame
import org.bytedeco.ffmpeg.global.avcodec.*
import org.bytedeco.ffmpeg.global.avutil.*
import org.bytedeco.ffmpeg.presets.avutil.AVERROR_EAGAIN

/**
 * A single-stream decoder.
 *
 * Frames are handed to [decode]'s consumer while they are valid and unrefed
 * immediately after, so a consumer that needs to keep one must copy it out
 * (`av_frame_clone`) or convert it (sws/swr) before returning.
 */
internal class FfmpegDecoder private constructor(
    val context: AVCodecContext,
    val stream: AVStream,
) : AutoCloseable {
    val index: Int = stream.index()

    /** The frame's timestamp in milliseconds, or null when the demuxer had none. */
    fun millis(frame: AVFrame): Long? {
        val pts = frame.best_effort_timestamp()
        if (pts == AV_NOPTS_VALUE) return null
        // Scales pts by the stream time base, e.g. pts 180000 at 1/90000 is 2.0 s, giving 2000 ms.
        return (pts * av_q2d(stream.time_base()) * MILLIS_PER_SECOND).toLong()
    }

    /**
     * Feeds [packet] (or a null flush packet) to the decoder and hands every
     * frame it produces to [consume], which must not hold the frame past its
     * return.
     */
    inline fun decode(
        packet: AVPacket?,
        frame: AVFrame,
        consume: (AVFrame) -> Unit,
    ) {
        val sent = avcodec_send_packet(context, packet)
        // EAGAIN (output must be drained first) and EOF (already flushed) are not failures here;
        // the receive loop below drains whatever is ready.
        if (sent < 0 && sent != AVERROR_EAGAIN() && sent != AVERROR_EOF) {
            throw ffmpegFailure("media_decode_failed", sent)
        }
        while (true) {
            val received = avcodec_receive_frame(context, frame)
            // EAGAIN means the codec needs more input; EOF means a flush has produced every
            // remaining frame. Either ends this call.
            if (received == AVERROR_EAGAIN() || received == AVERROR_EOF) return
            orFail(received, "media_decode_failed")
            try {
                consume(frame)
            } finally {
                // Unref even if the consumer throws, so the same frame can be reused for the next
                // receive.
                av_frame_unref(frame)
            }
        }
    }

    fun flush() {
        // Drops frames and state buffered in the codec, so nothing decoded before a seek comes out
        // after it.
        avcodec_flush_buffers(context)
    }

    override fun close() {
        avcodec_free_context(context)
    }

    companion object {
        private const val MILLIS_PER_SECOND = 1000.0

        /** Opens a decoder for [stream], or fails with a load-time reason. */
        fun open(stream: AVStream): FfmpegDecoder {
            val codec = avcodec_find_decoder(stream.codecpar().codec_id()) ?: throw IOException("media_codec_missing")
            val context = avcodec_alloc_context3(codec) ?: throw IOException("media_alloc_failed")
            try {
                orFail(avcodec_parameters_to_context(context, stream.codecpar()), "media_codec_refused")
                // Tell the codec the time base its packets' timestamps use.
                context.pkt_timebase(stream.time_base())
                orFail(avcodec_open2(context, codec, null as AVDictionary?), "media_codec_refused")
            } catch (failure: IOException) {
                // No decoder owns the context yet, so it is freed here before rethrowing.
                avcodec_free_context(context)
                throw failure
            }
            return FfmpegDecoder(context, stream)
        }
    }
}
