package life.lifeos.feature.callscreen.group

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.callmedia.CallAudio
import life.lifeos.core.callmedia.CallDevices
import life.lifeos.core.callmedia.CallPermissionGate
import life.lifeos.core.groupcalls.GroupCallTile
import life.lifeos.core.observability.Logger

/**
 * Everything the group-call UI needs from the platform outside the call state
 * itself: engine actions, permissions, device backends, and the tile renderer.
 */
class GroupCallSurface(
    val actions: GroupCallActions,
    val permissions: CallPermissionGate,
    /** Renders one call tile's video, or null where there is no video renderer. */
    val video: (@Composable (GroupCallTile, Modifier) -> Unit)?,
    /** Audio backend, or null where there is none. */
    val audio: CallAudio?,
    val logger: Logger,
    /** Output-device backend, or null where there is none. */
    val devices: CallDevices? = null,
)
