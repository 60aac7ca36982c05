package life.lifeos.core.callmedia

import dev.onvoid.webrtc.media.MediaDevices
import dev.onvoid.webrtc.media.video.VideoCaptureCapability
import dev.onvoid.webrtc.media.video.VideoDevice

/** Everything needed to open the desktop camera: its device and its capture capability. */
internal class CameraSetup(
    val device: VideoDevice,
    val capability: VideoCaptureCapability,
) {
    companion object {
        /**
         * The setup for the user's chosen camera, falling back to the first capture device.
         * Null when no capture device is attached.
         */
        fun of(chosen: CallDevice?): CameraSetup? {
            val devices = MediaDevices.getVideoCaptureDevices() ?: emptyList()
            // A choice matching no attached camera falls back to the first one. No cameras at all
            // gives null.
            val device = WebRtcDeviceCatalog.match(devices, chosen) ?: devices.firstOrNull() ?: return null
            val capabilities = MediaDevices.getVideoCaptureCapabilities(device) ?: emptyList()
            // An empty capability list still yields a setup, using the 1280x720@30 ideal.
            return CameraSetup(device, CaptureFormats.closest(capabilities))
        }
    }
}
