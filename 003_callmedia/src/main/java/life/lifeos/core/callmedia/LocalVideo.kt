package life.lifeos.core.callmedia

import dev.onvoid.webrtc.PeerConnectionFactory
import dev.onvoid.webrtc.media.video.VideoDevice
import dev.onvoid.webrtc.media.video.VideoDeviceSource
import dev.onvoid.webrtc.media.video.VideoTrack

import life.lifeos.core.observability.Logger

/**
 * Owns the camera device source and its outbound track. The track outlives
 * start/stop; capture can be started and stopped to release the device, and
 * [stop] is idempotent.
 */
internal class LocalVideo(factory: PeerConnectionFactory, private val logger: Logger) {
    private val source = VideoDeviceSource()
    val track: VideoTrack = factory.createVideoTrack("video0", source)
    /** Local preview of the outbound track. */
    val feed = WebRtcVideoFeed(track, logger)
    private var device: VideoDevice? = null

    @Synchronized
    fun start(setup: CameraSetup): Boolean {
        // Only the device is compared, so a new capability on the same running device does not
        // restart capture.
        if (device == setup.device) return true
        stop()
        return nativeOutcome {
            source.setVideoCaptureDevice(setup.device)
            source.setVideoCaptureCapability(setup.capability)
            source.start()
            // device is set only after every native call succeeds, so a failed start leaves it
            // null and the next start tries again.
            device = setup.device
        }.onFailure {
            logger.warning("call_camera_unavailable", mapOf("reason" to "start", "detail" to (it.message ?: "")))
        }.isSuccess
    }

    /** Switches the capture device, only while capture is running. */
    @Synchronized
    fun switchTo(setup: CameraSetup): Boolean =
        if (device == null) true else start(setup)

    @Synchronized
    fun stop() {
        if (device == null) return
        // Cleared before the native stop, so a failed stop still counts as stopped and a repeat
        // call returns early.
        device = null
        nativeOutcome(source::stop).onFailure {
            logger.warning("call_camera_stop_failed", mapOf("reason" to (it.message ?: "")))
        }
    }

    /**
     * Capture stops before the feed, track and source are released.
     */
    fun dispose() {
        stop()
        feed.close()
        track.dispose()
        source.dispose()
    }
}
