/*
 * Adapts GroupCallCenter to GroupCallPort by passing start, join and expand straight through to
 * the center with unchanged arguments.
 */
package life.lifeos.feature.conversation.groupcall

import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.groupcalls.GroupCallCenter
import life.lifeos.core.groupcalls.GroupCallTarget

internal class CenterGroupCallPort(
    private val center: GroupCallCenter,
) : GroupCallPort {

    override suspend fun start(roomId: String, roomTitle: String, media: CallMedia) {
        center.start(roomId, roomTitle, media)
    }

    override suspend fun join(target: GroupCallTarget) {
        center.join(target)
    }

    /**
     * Not suspending, so GroupCallLauncher calls it directly on a Return press, without launching
     * a coroutine.
     */
    override fun expand() {
        center.expand()
    }
}
