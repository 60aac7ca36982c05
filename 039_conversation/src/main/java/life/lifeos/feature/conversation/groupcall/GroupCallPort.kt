/*
 * Abstracts group calls: suspending operations to start or join one, plus a plain, non-suspending
 * expand call.
 */
package life.lifeos.feature.conversation.groupcall

import life.lifeos.core.contracts.CallMedia
import life.lifeos.core.groupcalls.GroupCallTarget

interface GroupCallPort {
    suspend fun start(roomId: String, roomTitle: String, media: CallMedia)
    suspend fun join(target: GroupCallTarget)
    fun expand()
}
