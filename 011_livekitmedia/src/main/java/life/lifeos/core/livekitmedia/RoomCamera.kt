/*
 * Drives local camera capture for a room. Frames from the chosen device are converted to I420 and
 * pushed into one FFI video source, and start returns that source's track. The source is opened
 * lazily and kept across stop, restart and device switches until close. Every public method is
 * synchronized, so start, stop, follow and close never interleave.
 */
package life.lifeos.core.livekitmedia

import dev.onvoid.webrtc.media.video.VideoDevice
import dev.onvoid.webrtc.media.video.VideoFrame

import life.lifeos.core.callmedia.CallDevice
import life.lifeos.core.callmedia.CameraFrames
import life.lifeos.core.callmedia.CameraSetup
import life.lifeos.core.callmedia.DesktopCallDevices
import life.lifeos.core.livekitffi.FfiLocalTrack
import life.lifeos.core.livekitffi.FfiVideoSource
import life.lifeos.core.livekitffi.FramePlane
import life.lifeos.core.livekitffi.I420Frame
import life.lifeos.core.livekitffi.LiveKitFfi
import life.lifeos.core.observability.Logger

internal class RoomCamera(
    private val ffi: LiveKitFfi,
    private val devices: DesktopCallDevices,
    private val logger: Logger,
) : AutoCloseable {
    private val frames = CameraFrames(logger)
    val preview = LocalCameraTrack(frames)
    /**
     * Sized by the setup of the start that opened it, and later starts reuse it at that size.
     */
    private var source: FfiVideoSource? = null
    private var running: VideoDevice? = null

    @Synchronized
    fun start(chosen: CallDevice? = devices.chosen.value.camera): FfiLocalTrack? {
        val setup = CameraSetup.of(chosen) ?: run {
            logger.warning("livekit_camera_unavailable", mapOf("reason" to "no_device"))
            return null
        }
        // Opened before capture begins, so the source stays in place even if frames.start then
        // fails.
        val target = source ?: FfiVideoSource.open(ffi, setup.capability.width, setup.capability.height).also {
            source = it
        }
        val track = target.track
        try {
            frames.start(setup) { frame ->
                target.capture(frame.i420())
            }
        } catch (failure: Exception) {
            logger.warning(
                "livekit_camera_unavailable",
                mapOf("reason" to "start", "detail" to (failure.message ?: "")),
            )
            return null
        }
        running = setup.device
        return track
    }

    @Synchronized
    fun stop() {
        frames.stop()
        running = null
    }

    @Synchronized
    fun follow(chosen: CallDevice?): Boolean {
        // Returns true when nothing is running, when the choice has no setup, or when it names the
        // running device. Only a real switch restarts capture and reports whether it worked.
        val current = running ?: return true
        val setup = CameraSetup.of(chosen) ?: return true
        if (setup.device == current) return true
        return start(chosen) != null
    }

    @Synchronized
    override fun close() {
        stop()
        source?.track?.close()
        source = null
    }

    private fun VideoFrame.i420(): I420Frame {
        val buffer = buffer.toI420()
        val planes = listOf(
            FramePlane.of(buffer.dataY, buffer.strideY),
            FramePlane.of(buffer.dataU, buffer.strideU),
            FramePlane.of(buffer.dataV, buffer.strideV),
        )
        // Integer division turns nanoseconds into microseconds, for example 1_500_999 ns gives
        // 1_500 µs.
        return I420Frame(buffer.width, buffer.height, planes, rotation, timestampNs / NANOS_PER_MICRO)
    }

    private companion object {
        const val NANOS_PER_MICRO = 1_000L
    }
}
