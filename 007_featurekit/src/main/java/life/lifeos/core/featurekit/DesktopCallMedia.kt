package life.lifeos.core.featurekit

import life.lifeos.core.callmedia.CallDevices
import life.lifeos.core.callmedia.CallVideoTracks
import life.lifeos.core.calls.CallMediaEngine
import life.lifeos.core.featurekit.groupcalls.GroupCallMedia
import life.lifeos.core.observability.Logger

/**
 * A desktop host's call media: the engine factory, plus the group-call media and the devices
 * picker, either of which may be absent.
 *
 * @property group starts a group conference, `null` when the host has none.
 * @property devices the devices picker, `null` when the host has none.
 */
internal class DesktopCallMedia(
    val engine: (CallVideoTracks, Logger) -> CallMediaEngine,
    val group: GroupCallMedia?,
    val devices: CallDevices?,
)
