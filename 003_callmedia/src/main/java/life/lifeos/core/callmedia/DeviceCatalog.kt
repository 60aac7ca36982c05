package life.lifeos.core.callmedia

/** WebRTC's device catalog, as the menus read it. */
public interface DeviceCatalog {
    fun list(kind: CallDeviceKind): List<CallDevice>
    fun selectable(kind: CallDeviceKind): Boolean
    /**
     * DesktopCallDevices registers once and reloads on each call.
     */
    fun watch(changed: () -> Unit)
}
