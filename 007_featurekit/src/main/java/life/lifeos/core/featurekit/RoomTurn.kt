package life.lifeos.core.featurekit

import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.designsystem.AgentBadgeStatus

/**
 * The single agent the latest turn in this chat belongs to, with that turn's state and the
 * time it failed, if it did.
 */
data class RoomTurn(
    val agentId: String?,
    val turn: AgentTurn?,
    val failedAt: String? = null,
) {
    /**
     * What to paint over [agentId]'s avatar.
     *
     * Only the turn's own agent carries its live state and failure; every other agent is
     * badged from its status alone.
     */
    fun badgeOf(agentId: String, status: AgentStatus?): AgentBadgeStatus =
        if (agentId == this.agentId) agentBadgeStatus(status, turn, failedAt)
        else agentBadgeStatus(status, null, null)

    /**
     * Either argument may be null; each missing one leaves its fields null, so the turn's agent
     * never shows live state or failure.
     */
    companion object {
        // The agent comes from the execution, while the turn and its failure time come from the
        // entry.
        fun of(entry: RoomEntry?, execution: RoomExecution?): RoomTurn = RoomTurn(
            agentId = execution?.agent?.id, turn = entry?.agentTurn,
            failedAt = entry?.agentFailedAt,
        )
    }
}
