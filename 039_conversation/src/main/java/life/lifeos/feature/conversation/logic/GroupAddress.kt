package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.RoomAgentSummary

/**
 * Where a composer draft should be routed, in a conversation that has both a person thread
 * and the agents a user may `@` in it.
 *
 * The rule this type enforces:
 *
 *  - No chosen agent, or its `@name` is no longer in the draft → [People].
 *  - Chosen agent's `@name` present → [Agent] **only if** the agent list has been read, still
 *    holds an agent with the chosen id **and** name, that agent is ready, and the draft has text
 *    besides the mention. Otherwise [Refused]: [GroupAddressRefusal.CheckFailed] when the read
 *    failed, [GroupAddressRefusal.Loading] while the agents are not loaded yet,
 *    [GroupAddressRefusal.Gone] when the agent is missing or renamed,
 *    [GroupAddressRefusal.NotReady] when it is not ready, and
 *    [GroupAddressRefusal.QuestionMissing] when only the mention was typed.
 */
internal sealed interface GroupAddress {
    /** The message is addressed to the person thread: no agent mention is being written. */
    data object People : GroupAddress

    /** The message is addressed to this agent. */
    data class Agent(val id: String) : GroupAddress

    /** The draft cannot be delivered until [refusal] is cleared. */
    data class Refused(val refusal: GroupAddressRefusal) : GroupAddress

    /**
     * resolve applies the rules in a fixed order: a missing mention first, then read failure,
     * loading, identity, readiness and the text check.
     */
    companion object {
        /**
         * Derive the routing of [draft].
         *
         * [chosen] is the agent the user picked for a mention; it only counts while `@` + its
         * name is still present in the draft.
         *
         * [agents] is null while the room's agent set has not been fetched — a distinct case, since
         * "no agent with this id" would be wrong here: the agent is merely not known yet.
         */
        fun resolve(
            draft: String,
            chosen: ChosenAgent?,
            agents: List<RoomAgentSummary>?,
            readError: String?,
        ): GroupAddress {
            // Without a chosen agent whose `@name` is still in the draft, nothing else matters, so
            // even a failed or pending read routes to People.
            val label = chosen?.takeIf { MentionDraft.contains("@${it.name}", draft) }
                ?: return People
            // A read error is checked before the null list, so a failed read reports CheckFailed
            // rather than Loading.
            if (readError != null) return Refused(GroupAddressRefusal.CheckFailed(readError))
            if (agents == null) return Refused(GroupAddressRefusal.Loading)
            // The id must match and the name must still equal the chosen one, so an agent renamed
            // since it was picked counts as Gone.
            val agent = agents.firstOrNull { it.id == label.id }?.takeIf { it.name == label.name }
            // A null agent also fails this comparison, so one test covers both Gone and NotReady;
            // past it the agent is present and ready.
            if (agent?.status != AgentStatus.Ready) {
                return Refused(
                    if (agent == null) GroupAddressRefusal.Gone else GroupAddressRefusal.NotReady,
                )
            }
            // A mention with no other text is not a routable question.
            if (draft.replace("@${label.name}", "").trim().isEmpty()) {
                // Every occurrence of the mention is removed first, so "@Ada  " leaves nothing and
                // is refused, while "@Ada hi" leaves "hi".
                return Refused(GroupAddressRefusal.QuestionMissing)
            }
            return Agent(agent.id)
        }
    }
}
