package life.lifeos.core.callmedia

import dev.onvoid.webrtc.media.FourCC
import dev.onvoid.webrtc.media.video.VideoBufferConverter
import dev.onvoid.webrtc.media.video.VideoFrame
import java.util.concurrent.CopyOnWriteArraySet
import life.lifeos.core.observability.Logger

/**
 * Converts one inbound WebRTC frame to a pixel buffer and publishes it to every live
 * sink, so conversion is paid once and shared by however many views the user opens.
 *
 * Conversion is gated behind sink presence, so a call with no open view costs nothing.
 * The pixel buffer is reused across frames of a stable size, so the hot path does not
 * allocate a new array for every frame.
 */
internal class FrameFanout(private val logger: Logger) {

    /**
     * Views may add or remove sinks while show iterates; adding the same sink twice keeps one
     * entry.
     */
    private val sinks = CopyOnWriteArraySet<FrameSink>()
    private var pixels = ByteArray(0)

    /** Whether any view is presently displaying, so the caller can skip converting. */
    val watched: Boolean get() = sinks.isNotEmpty()

    fun add(sink: FrameSink) {
        sinks += sink
    }

    fun remove(sink: FrameSink) {
        sinks -= sink
    }

    /**
     * Convert [frame] into the shared pixel buffer and publish the resulting image.
     *
     * The buffer holds 4 bytes per pixel, so its size matches the converted frame.
     */
    fun show(frame: VideoFrame) {
        if (sinks.isEmpty()) return
        val image = try {
            val width = frame.buffer.width
            val height = frame.buffer.height
            // A 640×480 frame needs 640 × 480 × 4 = 1,228,800 bytes.
            val size = width * height * BYTES_PER_PIXEL
            // The buffer is replaced only when the byte count changes, so a rotated 480×640 frame
            // reuses it.
            if (pixels.size != size) pixels = ByteArray(size)
            // FourCC.ARGB fills the buffer in BGRA byte order, hence PixelOrder.Bgra.
            VideoBufferConverter.convertFromI420(frame.buffer, pixels, FourCC.ARGB)
            VideoImage.of(width, height, pixels, PixelOrder.Bgra, frame.rotation)
        } catch (failure: Exception) {
            // One bad frame must not stop the feed: log and wait for the next.
            logger.warning("call_video_frame_failed", mapOf("reason" to failure.javaClass.simpleName))
            return
        }
        // Every sink gets the same image, backed by the shared buffer. Sinks added or removed
        // during this loop take effect from the next frame.
        sinks.forEach { it.show(image) }
    }

    private companion object {
        const val BYTES_PER_PIXEL = 4
    }
}
