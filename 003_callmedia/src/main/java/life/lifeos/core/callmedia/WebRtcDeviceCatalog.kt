package life.lifeos.core.callmedia

import dev.onvoid.webrtc.media.Device
import dev.onvoid.webrtc.media.DeviceChangeListener
import dev.onvoid.webrtc.media.MediaDevices

import life.lifeos.core.observability.Logger

/**
 * WebRTC Native's [DeviceCatalog]: enumerates audio and camera devices through
 * [MediaDevices] and watches plug/unplug events.
 */
class WebRtcDeviceCatalog(
    private val logger: Logger,
    private val audioSelectable: Boolean,
) : DeviceCatalog {
    private var listener: DeviceChangeListener? = null

    override fun list(kind: CallDeviceKind): List<CallDevice> =
        devices(kind).map { device(it) }

    /**
     * Cameras are always selectable; microphones and speakers are selectable only when
     * audioSelectable is set.
     */
    override fun selectable(kind: CallDeviceKind): Boolean =
        kind == CallDeviceKind.Camera || audioSelectable

    override fun watch(changed: () -> Unit) {
        val watcher = object : DeviceChangeListener {
            // Connect and disconnect both fire the same callback without the device, so callers
            // re-list each kind.
            override fun deviceConnected(device: Device) = changed()
            override fun deviceDisconnected(device: Device) = changed()
        }
        // Kept in a field so the watcher stays reachable for as long as this catalog is.
        listener = watcher
        try {
            MediaDevices.addDeviceChangeListener(watcher)
        } catch (failure: RuntimeException) {
            // Devices still enumerate; only the change notifications are lost.
            logger.warning("call_devices_unwatched", mapOf("reason" to failure.javaClass.simpleName))
        }
    }

    // `MediaDevices` declares no nullability, so a platform call site can hand
    // back null; treat it as no devices.
    private fun devices(kind: CallDeviceKind): List<Device> = when (kind) {
        CallDeviceKind.Microphone -> MediaDevices.getAudioCaptureDevices()
        CallDeviceKind.Speaker -> MediaDevices.getAudioRenderDevices()
        CallDeviceKind.Camera -> MediaDevices.getVideoCaptureDevices()
    } ?: emptyList()

    companion object {
        /**
         * The [CallDevice] for [source], keyed by the device "descriptor"; a missing or
         * empty descriptor falls back to the display name.
         */
        fun device(source: Device): CallDevice {
            // Example: a null or empty descriptor with name "USB Mic" gives the id "USB Mic".
            val stableId = source.descriptor?.takeIf { it.isNotEmpty() } ?: source.name
            return CallDevice(id = stableId, name = source.name)
        }

        /**
         * The enumerated device chosen by [chosen], or null to use the system default.
         *
         * Matches the stored [CallDevice.id] first; failing that, a device sharing the
         * display name; failing both, it returns null.
         */
        fun <T : Device> match(devices: List<T>, chosen: CallDevice?): T? {
            chosen ?: return null
            // The id is tried first, so two devices sharing a name resolve to the stored one; the
            // name matches only when no id does.
            return devices.firstOrNull { device(it).id == chosen.id }
                ?: devices.firstOrNull { it.name == chosen.name }
        }
    }
}
