package life.lifeos.core.artifacts

import java.io.IOException

import kotlin.text.Charsets

import org.bytedeco.ffmpeg.avcodec.AVCodec
import org.bytedeco.ffmpeg.avformat.AVFormatContext
import org.bytedeco.ffmpeg.avformat.AVInputFormat
import org.bytedeco.ffmpeg.avformat.AVStream
import org.bytedeco.ffmpeg.avcodec.AVPacket
import org.bytedeco.ffmpeg.avutil.AVDictionary
import org.bytedeco.ffmpeg.global.avformat.*
import org.bytedeco.ffmpeg.global.avutil.*
import org.bytedeco.javacpp.BytePointer

/**
 * One open input: the demuxer session. Owns the format context and the URL
 * source's adapter; [close] releases both.
 */
internal class FfmpegInput private constructor(
    private val format: AVFormatContext,
    private val avio: AvioSource?,
) : AutoCloseable {
    /** The container's duration, or null when it does not announce one. */
    val durationMillis: Long?
        get() {
            val duration = format.duration()
            // The duration is in AV_TIME_BASE microseconds, e.g. 5_000_000 gives 5000 ms. Zero,
            // negative or unset values give null.
            return duration.takeIf { it > 0 && it != AV_NOPTS_VALUE }?.div(MICROS_PER_MILLI)
        }

    /** The container's best [type] stream, borrowed for this input's lifetime. */
    fun stream(type: Int): AVStream? {
        // -1 for both stream arguments lets FFmpeg pick any stream of this type. A negative result
        // means none fits.
        val index = av_find_best_stream(format, type, -1, -1, null as AVCodec?, 0)
        if (index < 0) return null
        return format.streams(index)
    }

    /**
     * Reads the next packet into [packet]; false at end of stream. Throws
     * [MediaUnreachable] when the read failed because of the transport rather
     * than of the data.
     */
    fun read(packet: AVPacket): Boolean {
        val result = av_read_frame(format, packet)
        if (result == AVERROR_EOF) return false
        // A failure recorded by the adapter takes precedence, so network errors are not reported
        // as bad media.
        if (result < 0) throw readFailure() ?: ffmpegFailure("media_read_failed", result)
        return true
    }

    /** Seeks backwards to the nearest keyframe at or before [millis]. */
    fun seek(millis: Long) {
        // With stream index -1 the target is in AV_TIME_BASE microseconds, e.g. 2500 ms becomes
        // 2_500_000.
        val code = av_seek_frame(format, -1, millis * MICROS_PER_MILLI, AVSEEK_FLAG_BACKWARD)
        if (code < 0) throw readFailure() ?: ffmpegFailure("media_seek_failed", code)
    }

    private fun readFailure(): MediaUnreachable? {
        val failure = avio?.transportFailure ?: return null
        return MediaUnreachable(failure)
    }

    override fun close() {
        // The format context still points at the adapter's IO context, so the adapter is closed
        // only after it.
        avformat_close_input(format)
        avio?.close()
    }

    companion object {
        private const val MICROS_PER_MILLI = 1000L

        /**
         * Opens [input]'s container and reads its stream info. The returned
         * [FfmpegInput] owns any adapter it was given from that point on.
         */
        fun open(input: MediaInput): FfmpegInput {
            FfmpegRuntime.ensure()
            val avio = (input as? MediaInput.Remote)?.let { AvioSource(it.source) }
            val format = avformat_alloc_context()
            // Nothing owns the adapter yet, so it is closed here.
            if (format == null) {
                avio?.close()
                throw IOException("media_alloc_failed")
            }
            // A custom IO context must be set before opening. Remote inputs then pass a null path
            // and read through it.
            avio?.let { format.pb(it.context) }

            val path = (input as? MediaInput.Local)?.let { BytePointer(it.file.path, Charsets.UTF_8) }
            val opened = avformat_open_input(format, path, null as AVInputFormat?, null as AVDictionary?)
            path?.close()
            // avformat_open_input frees the format context on failure, so only the adapter is left
            // to close.
            if (opened < 0) {
                val failure = avio?.transportFailure
                    ?.let { MediaUnreachable(it) }
                    ?: ffmpegFailure("media_open_failed", opened)
                avio?.close()
                throw failure
            }

            // From here [media] owns both, so a probe failure is cleaned up through close().
            val media = FfmpegInput(format, avio)
            val probed = avformat_find_stream_info(format, null as AVDictionary?)
            if (probed < 0) {
                val failure = media.readFailure() ?: ffmpegFailure("media_probe_failed", probed)
                media.close()
                throw failure
            }
            return media
        }
    }
}
