package life.lifeos.core.callmedia

import dev.onvoid.webrtc.media.video.VideoCapture
import dev.onvoid.webrtc.media.video.VideoFrame
import life.lifeos.core.observability.Logger

/**
 * The camera's frames, published twice: [FrameFanout] paints them to the attached preview
 * sinks, and the original `VideoFrame` is delivered to [start]'s consumer.
 */
internal class CameraFrames(
    private val logger: Logger,
) : FrameSource,
    CallVideoFeed {
    private val preview = FrameFanout(logger)

    private var capture: VideoCapture? = null

    /**
     * Opens [setup] and starts delivering its frames to [publish] and the preview sinks,
     * replacing any open capture. Rethrows the failure when the camera cannot open.
     */
    @Synchronized
    fun start(
        setup: CameraSetup,
        publish: (VideoFrame) -> Unit,
    ) {
        // Closing first keeps at most one capture on the device. If opening then fails, no capture
        // is left open.
        stop()
        val created = VideoCapture()
        try {
            created.setVideoCaptureDevice(setup.device)
            created.setVideoCaptureCapability(setup.capability)
            created.setVideoSink { frame -> deliver(frame, publish) }
            created.start()
        } catch (failure: Exception) {
            // A sink or start that half-attaches must not leak the capture resource.
            created.dispose()
            throw failure
        }
        // Set only after start succeeds, so stop never touches a capture the catch already
        // disposed.
        capture = created
    }

    /** Stops and disposes the open capture. No-op when none is open. */
    @Synchronized
    fun stop() {
        val open = capture ?: return
        // Cleared before stopping, so a repeat call returns at once even if stop or dispose
        // throws.
        capture = null
        open.stop()
        open.dispose()
    }

    override fun attach(sink: FrameSink) {
        preview.add(sink)
    }

    override fun detach(sink: FrameSink) {
        preview.remove(sink)
    }

    private fun deliver(
        frame: VideoFrame,
        publish: (VideoFrame) -> Unit,
    ) {
        // A throwing consumer must not skip the preview fanout or leak the capture frame.
        try {
            publish(frame)
        } catch (failure: Exception) {
            // Only the exception class name is logged, and the frame still goes on to the preview.
            logger.warning("call_camera_frame_failed", mapOf("reason" to failure.javaClass.simpleName))
        }
        try {
            preview.show(frame)
        } finally {
            // Released once, after both consumers have run, so publish must not keep the frame
            // past its call.
            frame.release()
        }
    }
}
