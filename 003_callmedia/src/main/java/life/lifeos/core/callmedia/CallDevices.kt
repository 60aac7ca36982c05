package life.lifeos.core.callmedia

import kotlinx.coroutines.flow.StateFlow

/**
 * Call-device controller: the microphone, speaker and camera menus.
 */
interface CallDevices {
    /** The current device menus. */
    val menus: StateFlow<List<CallDeviceMenu>>

    /** Selects [device] for [kind], or clears the selection when null. */
    fun select(kind: CallDeviceKind, device: CallDevice?)

    /** Re-queries the devices and republishes the menus. */
    fun refresh()
}
