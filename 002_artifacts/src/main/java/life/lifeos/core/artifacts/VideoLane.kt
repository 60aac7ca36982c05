package life.lifeos.core.artifacts

import java.io.IOException
import org.bytedeco.ffmpeg.avcodec.AVPacket
import org.bytedeco.ffmpeg.avformat.AVStream
import org.bytedeco.ffmpeg.global.avutil

/**
 * One video stream's decode, filter and presentation as a unit.
 *
 * [display] describes how the decoded picture is filtered for display.
 */
class VideoLane private constructor(
    private val decoder: FfmpegDecoder,
    val display: DisplayFrame,
    private val presenter: VideoPresenter,
) : AutoCloseable {

    private var filter = build()

    /** What the demuxer labels this stream's packets with. */
    val index = decoder.index

    /** Whether the presenter has nothing left to show. */
    val idle get() = presenter.idle

    /** Once set, frames before this time are dropped until one at or after it arrives. */
    private var from: Long? = null

    fun decode(packet: AVPacket?, buffers: FfmpegBuffers, paced: Boolean) {
        decoder.decode(packet, buffers.frame) { frame ->
            val millis = decoder.millis(frame) ?: return@decode
            val preroll = from
            // The gate set by reset: earlier frames are discarded, and the first frame at or after
            // the target clears it.
            if (preroll != null && millis < preroll) return@decode
            from = null
            filter.push(frame)
            while (filter.pull(buffers.filtered)) {
                val image = try {
                    buffers.filtered.toImageBitmap()
                } finally {
                    avutil.av_frame_unref(buffers.filtered)
                }
                if (paced) presenter.put(TimedFrame(millis, image))
                else presenter.offer(TimedFrame(millis, image))
            }
        }
    }

    /**
     * Drops what is waiting and refuses every frame before [target].
     */
    fun reset(target: Long) {
        decoder.flush()
        filter.close()
        // A fresh graph holds none of the frames buffered before the reset.
        filter = build()
        presenter.flush()
        from = target
    }

    /**
     * Drops queued frames without touching the decoder.
     */
    fun dropQueued() = presenter.flush()

    override fun close() {
        presenter.close()
        filter.close()
        decoder.close()
    }

    private fun build() =
        FrameFilter.build(FilterInputs.video(decoder), display.description)

    companion object {
        private const val MAX_PIXEL = 1280

        /** Opens a lane for [stream] and starts its presenter. */
        fun open(stream: AVStream, presenter: VideoPresenter): VideoLane {
            val decoder = FfmpegDecoder.open(stream)
            // On success the lane owns the decoder; on an IOException nothing else will close it.
            try {
                val lane = VideoLane(decoder, FilterInputs.displayFrame(decoder, MAX_PIXEL), presenter)
                presenter.start()
                return lane
            } catch (failure: IOException) {
                decoder.close()
                throw failure
            }
        }
    }
}
