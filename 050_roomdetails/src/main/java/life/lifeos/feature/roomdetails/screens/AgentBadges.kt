package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.contracts.RoomAgentSummary
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.designsystem.AgentBadgeStatus
import life.lifeos.core.featurekit.agentBadge
import life.lifeos.core.featurekit.isAgentRoom
import life.lifeos.core.featurekit.RoomTurn
import life.lifeos.feature.roomdetails.rules.RoomAccess

/**
 * The comms-state of one agent, read from this room's entry and its turn only.
 */
class AgentBadges(
    private val entry: RoomEntry?,
    private val turn: RoomTurn,
) {
    /** The transient comms-state for a single roster/member row. */
    fun member(
        member: RoomMember,
        access: RoomAccess,
    ): AgentBadgeStatus? = if (member.kind != RoomMemberKind.Agent) {
        // Non-agent members never carry a badge.
        null
    } else if (access.room.isAgentRoom) {
        // In an agent room the entry's badge takes precedence; the turn fills in when entry or
        // badge is null.
        entry?.agentBadge ?: turn.badgeOf(member.id, status = null)
    } else {
        // Elsewhere the entry's badge is ignored; only the turn decides.
        turn.badgeOf(member.id, status = null)
    }

    /** The transient comms-state for an entry of the read-only agent block. */
    fun agent(agent: RoomAgentSummary): AgentBadgeStatus = turn.badgeOf(agent.id, agent.status)
}
