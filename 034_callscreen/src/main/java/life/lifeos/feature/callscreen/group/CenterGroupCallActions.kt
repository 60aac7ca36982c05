/*
 * Forwards each in-call control press to the GroupCallCenter. Microphone, camera, leave and end
 * requests are launched as coroutines on the given scope, so the caller returns before they finish
 * and their order of completion is not fixed. Minimize, expand and dismiss call the center
 * directly on the caller's thread.
 */
package life.lifeos.feature.callscreen.group

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import life.lifeos.core.groupcalls.GroupCallCenter
import life.lifeos.core.groupcalls.switchCamera
import life.lifeos.core.groupcalls.toggleCamera
import life.lifeos.core.groupcalls.toggleMicrophone

/** The live implementation: the actions drive the [GroupCallCenter]. */
class CenterGroupCallActions(
    private val center: GroupCallCenter,
    private val scope: CoroutineScope,
) : GroupCallActions {
    override fun toggleMicrophone() {
        scope.launch { center.toggleMicrophone() }
    }

    override fun toggleCamera() {
        scope.launch { center.toggleCamera() }
    }

    override fun switchCamera() {
        scope.launch { center.switchCamera() }
    }

    override fun leave() {
        scope.launch { center.leave() }
    }

    override fun endForAll() {
        // Maps to the center's end rather than leave, so this is the only action that closes the
        // call for all sides.
        scope.launch { center.end() }
    }

    /**
     * Runs synchronously, unlike the launched actions above, so the center has handled it by the
     * time this returns.
     */
    override fun minimize() {
        center.minimize()
    }

    override fun expand() {
        center.expand()
    }

    override fun dismiss() {
        center.dismiss()
    }
}
