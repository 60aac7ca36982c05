package life.lifeos.core.featurekit

import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.ExecutionActivity
import life.lifeos.core.contracts.RoomAgentActivityKind
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.designsystem.AgentBadgeStatus

/**
 * Turns the agent's durable status (plus its failure stamp) and an optional
 * live turn into the one presence badge a row wears: a live turn's activity
 * maps to its specific verb, its kind to the generic working verb; a quiet
 * agent with a failure wears the error badge; everything else is idle.
 */
fun agentBadgeStatus(
    agentStatus: AgentStatus?,
    turn: AgentTurn?,
    failedAt: String?,
): AgentBadgeStatus {
    // Durable status is checked before the turn, so a failed, deleting or provisioning agent keeps
    // its badge even with a live turn.
    when (agentStatus) {
        // Retiring / retired agents read as off, not idle.
        AgentStatus.Deleting, AgentStatus.Deleted -> return AgentBadgeStatus.Off
        AgentStatus.Failed -> return AgentBadgeStatus.Error
        AgentStatus.Provisioning -> return AgentBadgeStatus.Waiting
        else -> Unit
    }
    if (turn != null) {
        turnStatus(turn)?.let { return it }
    }
    // turnStatus always yields a badge for a live turn, so the failure stamp only shows when no
    // turn is live.
    return if (failedAt != null) AgentBadgeStatus.Error else AgentBadgeStatus.Idle
}

private fun turnStatus(turn: AgentTurn): AgentBadgeStatus? {
    if (turn.kind == RoomAgentActivityKind.AwaitingInput) {
        // Waiting on the user outranks a live verb.
        return AgentBadgeStatus.NeedsYou
    }
    if (turn.kind == RoomAgentActivityKind.Queued ||
        turn.kind == RoomAgentActivityKind.Stopping
    ) {
        // Queued and stopping turns read as a standing state rather than a verb.
        return AgentBadgeStatus.Waiting
    }
    // The specific activity verb wins; only an absent or unmapped activity
    // falls back to the generic working verb.
    val activity = turn.activity
    if (activity != null) {
        // A null here means the activity has no specific verb, so the kind's generic verb is used.
        activityStatus(activity)?.let { return it }
    }
    return kindStatus(turn.kind)
}

/** The specific activity verb, or null when the activity has no specific
 *  mark — the caller then falls back to the kind's generic verb. */
private fun activityStatus(activity: ExecutionActivity): AgentBadgeStatus? =
    when (activity) {
        ExecutionActivity.Searching -> AgentBadgeStatus.Searching
        ExecutionActivity.Reading -> AgentBadgeStatus.Reading
        ExecutionActivity.Writing -> AgentBadgeStatus.Writing
        // Terminal and process work share the counting state.
        ExecutionActivity.WorkingInTerminal,
        ExecutionActivity.WorkingWithProcesses,
        -> AgentBadgeStatus.Counting
        else -> null
    }

private fun kindStatus(kind: RoomAgentActivityKind): AgentBadgeStatus =
    when (kind) {
        // Typing gets the writing verb; every other kind, including ones added later, falls back
        // to thinking.
        RoomAgentActivityKind.Typing -> AgentBadgeStatus.Writing
        else -> AgentBadgeStatus.Thinking
    }

/**
 * The agent turn a row entry carries, or null when it carries no agent
 * activity.
 */
val RoomEntry.agentTurn: AgentTurn?
    get() = agentActivity?.let { AgentTurn(kind = it.kind, activity = it.activity) }

/**
 * The presence badge a row should wear, or null when it carries none: only
 * agent purposes and groups with an agent have one.
 */
val RoomEntry.agentBadge: AgentBadgeStatus?
    get() {
        // A group wears a badge only when it has an agent; purposes in AGENT_PURPOSES always wear
        // one.
        if (purpose !in AGENT_PURPOSES && (purpose != RoomInfoPurpose.Group || !hasAgent)) {
            return null
        }
        return agentBadgeStatus(agentStatus, agentTurn, agentFailedAt)
    }
