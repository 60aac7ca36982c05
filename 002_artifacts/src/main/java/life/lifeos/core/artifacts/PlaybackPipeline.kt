/*
 * Couples one demuxed input with an optional audio lane, an optional video lane and one shared
 * clock. open builds them in order: the input, then audio, then a clock driven by the audio output
 * (or by wall time when there is no audio), then video presented against that clock. It closes
 * what it opened if an IOException stops it. Packets are routed by stream index, while seek, rate
 * and pause fan out to the lanes and clock so they move together.
 */
package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import org.bytedeco.ffmpeg.avcodec.AVPacket
import org.bytedeco.ffmpeg.global.avutil.AVMEDIA_TYPE_AUDIO
import org.bytedeco.ffmpeg.global.avutil.AVMEDIA_TYPE_VIDEO

/** The audio and video lanes over one demuxed input, driven by one clock (a seek moves them together). */
internal class PlaybackPipeline private constructor(
    val media: FfmpegInput,
    val audio: AudioLane?,
    val video: VideoLane?,
    val clock: MediaClock,
) : AutoCloseable {
    /**
     * An unknown duration reads as zero.
     */
    val durationMillis: Long get() = media.durationMillis ?: 0L

    /** Everything played out: the audio output drained and the video lane idle. */
    val playedOut: Boolean
        get() = (audio?.output?.pendingFrames ?: 0L) == 0L && (video?.idle ?: true)

    fun route(packet: AVPacket, buffers: FfmpegBuffers, control: SessionControl) {
        when (packet.stream_index()) {
            // A packet matching neither lane's index is dropped; a missing lane yields a null
            // index, which no Int stream index equals.
            audio?.index -> audio?.decode(packet, buffers, control)
            // The third argument is true only when there is no audio lane.
            video?.index -> video?.decode(packet, buffers, audio == null)
        }
    }

    fun finish(buffers: FfmpegBuffers, control: SessionControl) {
        audio?.decode(null, buffers, control)
        video?.decode(null, buffers, audio == null)
    }

    fun seek(millis: Long) {
        // Clamps to zero through the duration when it is known, so 90000 on a 60000 ms input seeks
        // to 60000; with an unknown duration only negatives are raised to zero.
        val target = media.durationMillis?.let { millis.coerceIn(0L, it) } ?: millis.coerceAtLeast(0L)
        media.seek(target)
        audio?.reset(target)
        video?.reset(target)
        // The clock moves to the target after the input and both lanes have.
        clock.reset(target)
    }

    /**
     * Only audio and the clock take the rate; video is presented against the clock.
     */
    fun rate(rate: Float) {
        audio?.rate(rate)
        clock.rate(rate)
    }

    fun pause() {
        audio?.output?.pause()
        clock.pause()
    }

    /**
     * Lanes close before the input they were opened from.
     */
    override fun close() {
        video?.close()
        audio?.close()
        media.close()
    }

    companion object {
        /** Opens the media and each requested lane; fails with an IOException when no lane opens. */
        fun open(
            input: MediaInput,
            options: SessionOptions,
            host: DesktopPlaybackHost,
            frames: MutableStateFlow<ImageBitmap?>,
        ): PlaybackPipeline {
            val media = FfmpegInput.open(input)
            var audio: AudioLane? = null
            try {
                // A muted session never opens the audio stream.
                audio = media.stream(AVMEDIA_TYPE_AUDIO)
                    ?.takeUnless { options.muted }
                    ?.let { AudioLane.open(it, options.rate, host.outputs) }
                val clock: MediaClock =
                    audio?.let { AudioClock(it.output, options.rate) } ?: WallClock(host.nanos, options.rate)
                val video = media.stream(AVMEDIA_TYPE_VIDEO)
                    ?.takeIf { options.video }
                    ?.let { VideoLane.open(it, VideoPresenter(clock, frames)) }
                // This throw goes through the catch below, so the input is closed.
                if (audio == null && video == null) throw IOException("playback_no_tracks")
                return PlaybackPipeline(media, audio, video, clock)
            } catch (failure: IOException) {
                // Video needs no closing here: it opens last, and the only later throw happens
                // when it is null.
                audio?.close()
                media.close()
                throw failure
            }
        }
    }
}
