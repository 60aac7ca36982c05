/*
 * Value type pairing an enabled flag with nullable room, room group-call and group-call fields.
 */
package life.lifeos.feature.conversation.groupcall

import life.lifeos.core.contracts.RoomGroupCall
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.groupcalls.GroupCall

data class GroupCallSituation(
    val enabled: Boolean,
    val room: RoomInfo?,
    val watched: RoomGroupCall?,
    val own: GroupCall?,
)
