package life.lifeos.core.telegramcallsmedia.ntg

import life.lifeos.core.callmedia.CallDevice
import life.lifeos.core.callmedia.CallDeviceKind
import life.lifeos.core.callmedia.DeviceCatalog

class NtgDeviceCatalog(
    /** Obtained only when devices are asked for. */
    private val library: () -> NtgLibrary,
) : DeviceCatalog {
    override fun list(kind: CallDeviceKind): List<CallDevice> =
        when (kind) {
            // No camera devices are listed.
            CallDeviceKind.Camera -> emptyList()
            // The library and device lists are fetched again on every call; nothing is cached.
            CallDeviceKind.Microphone -> library().devices().microphones.described()
            CallDeviceKind.Speaker -> library().devices().speakers.described()
        }

    /**
     * Agrees with list: cameras are never listed, so they are never selectable.
     */
    override fun selectable(kind: CallDeviceKind): Boolean = kind != CallDeviceKind.Camera

    /** Device changes are not watched. */
    override fun watch(changed: () -> Unit) = Unit

    /**
     * Maps the selectable devices to call devices, keyed by their input id and
     * shown by name.
     */
    private fun List<NtgDevice>.described() =
        NtgDeviceInputs.selectable(this).map { CallDevice(NtgDeviceInputs.idOf(it), it.name) }
}
