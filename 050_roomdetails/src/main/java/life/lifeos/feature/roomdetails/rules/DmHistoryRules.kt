package life.lifeos.feature.roomdetails.rules

import life.lifeos.core.contracts.RoomAgentKind
import life.lifeos.core.contracts.RoomAgentList
import life.lifeos.core.contracts.RoomAgentSummary

/**
 * Whether [agent] gets a "reopen their DM history" affordance in the group
 * [groupId]: it must not be the main agent, must not belong to [groupId]
 * itself, and must be one of the reader's own agents.
 */
fun RoomAgentList.offersDmHistory(agent: RoomAgentSummary, groupId: String): Boolean =
  agent.kind != RoomAgentKind.Main && agent.roomId != groupId && ownAgentIds?.contains(agent.id) == true
