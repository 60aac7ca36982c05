/*
 * Fans one remote track's frames out to any number of sinks. The FFI stream opens on the first
 * attach and closes when the last sink detaches. Equality and hashing use only the track handle.
 */
package life.lifeos.core.livekitmedia

import java.util.concurrent.CopyOnWriteArraySet

import life.lifeos.core.callmedia.FrameSink
import life.lifeos.core.callmedia.FrameSource
import life.lifeos.core.callmedia.PixelOrder
import life.lifeos.core.callmedia.VideoImage
import life.lifeos.core.livekitffi.FfiFailure
import life.lifeos.core.livekitffi.FfiVideoStream
import life.lifeos.core.livekitffi.LiveKitFfi
import life.lifeos.core.livekitffi.RgbaFrame
import life.lifeos.core.observability.Logger

class RemoteVideoTrack internal constructor(
    private val ffi: LiveKitFfi,
    private val track: Long,
    private val logger: Logger,
) : RenderableTrack, FrameSource {
    /**
     * Copy-on-write lets show iterate the sinks without the lock that attach and detach hold, and
     * adding the same sink twice has no effect.
     */
    private val sinks = CopyOnWriteArraySet<FrameSink>()
    private var stream: FfiVideoStream? = null

    @Synchronized
    override fun attach(sink: FrameSink) {
        sinks += sink
        if (stream != null) return
        stream = try {
            FfiVideoStream.open(ffi, track, ::show)
        } catch (failure: FfiFailure) {
            logger.warning("livekit_video_stream_failed", mapOf("reason" to failure.code))
            null
        }
    }

    @Synchronized
    override fun detach(sink: FrameSink) {
        sinks -= sink
        if (sinks.isNotEmpty()) return
        stream?.close()
        stream = null
    }

    private fun show(frame: RgbaFrame) {
        // Skips building the image once every sink has gone.
        if (sinks.isEmpty()) return
        val image = VideoImage.of(
            width = frame.width,
            height = frame.height,
            pixels = frame.pixels,
            order = PixelOrder.Rgba,
            rotation = frame.rotation,
        )
        // Every sink receives the same image instance.
        sinks.forEach { it.show(image) }
    }

    override fun equals(other: Any?): Boolean = other is RemoteVideoTrack && other.track == track

    override fun hashCode(): Int = track.hashCode()
}
