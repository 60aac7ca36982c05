/*
 * Decides whom a connector made from a room belongs to: the owner, the room's own agent, or nobody
 * yet when members are still unknown.
 */
package life.lifeos.core.featurekit.connectors

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind

/** Who a connection made from a room serves: the owner, or the room's own agent. */
data class ConnectorRecipient(
    val agentId: String?,
    val agentName: String?,
) {
    companion object {
        /** The connection is the owner's own. */
        val owner = ConnectorRecipient(agentId = null, agentName = null)

        /**
         * The recipient a room implies: its agent when it has one other than the main agent,
         * else the owner; null when the room has an agent but its member is not known yet.
         */
        fun of(room: RoomInfo, members: List<RoomMember>): ConnectorRecipient? {
            // A room without an agent always maps to the owner.
            if (!room.hasAgent) return owner
            val agent = members.firstOrNull { it.kind == RoomMemberKind.Agent } ?: return null
            // isMainAgent may be null; only an explicit true counts, so null makes the agent the
            // recipient.
            if (agent.isMainAgent == true) return owner
            return ConnectorRecipient(agentId = agent.id, agentName = agent.displayName)
        }
    }
}
