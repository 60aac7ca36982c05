package life.lifeos.core.featurekit

import life.lifeos.core.contracts.ExecutionActivity
import life.lifeos.core.contracts.RoomAgentActivityKind

/**
 * The kind of turn an agent is taking in a room, with the typed activity it is
 * doing, or null when there is none.
 */
data class AgentTurn(
    val kind: RoomAgentActivityKind,
    val activity: ExecutionActivity? = null,
)
