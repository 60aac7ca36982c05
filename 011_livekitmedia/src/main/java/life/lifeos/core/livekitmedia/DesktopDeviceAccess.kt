package life.lifeos.core.livekitmedia

import life.lifeos.core.callmedia.CallDeviceKind
import life.lifeos.core.callmedia.DesktopCallDevices

/** Device access on desktop: permissions always count as granted; presence and the camera count
 *  come from the desktop device menus. */
class DesktopDeviceAccess(private val devices: DesktopCallDevices) : DeviceAccess {
    override fun microphonePresent(): Boolean = devices.available(CallDeviceKind.Microphone)
    /**
     * Always true, so on desktop only microphone presence can differ.
     */
    override fun microphoneGranted(): Boolean = true
    override fun cameraGranted(): Boolean = true
    /**
     * Counts only the first camera menu; with no camera menu the count is zero.
     */
    override fun cameraCount(): Int = devices.menus.value.firstOrNull { it.kind == CallDeviceKind.Camera }?.devices?.size ?: 0
}
