/*
 * Holds the immutable state of a paged, multi-select persona picker. Agents accumulate across
 * pages, nextCursor points to the next page, and busy marks a page in flight. Picks are stored as
 * selections plus a separate mainChosen flag. The derived getters for count, consent and
 * single-select mode recompute from each copy's fields.
 */
package life.lifeos.feature.roomlist.create

import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.GroupAgentConsent

/**
 * The persona-multiselect picker's state.
 */
public data class AgentPickerState(
    /** Whether personas can be consumed at all. */
    public val capability: AgentCapability = AgentCapability.Asking,
    /** Everything loaded so far across pages. */
    public val agents: List<AgentSummary> = emptyList(),
    /** True once the first page landed. */
    public val loaded: Boolean = false,
    /** Cursor for the next page; null when there is none. */
    public val nextCursor: String? = null,
    /** A page is in flight. */
    public val busy: Boolean = false,
    public val error: ApiError? = null,
    /** The chosen personas. */
    public val selections: List<AgentSummary> = emptyList(),
    /** Spending consent for the chosen personas. */
    public val consent: Boolean = false,
    /** Whether the main agent is offered. */
    public val offersMain: Boolean = false,
    /** Main Agent is a member flag, not a marker inside selections. */
    public val mainChosen: Boolean = false,
) {
    /** The chosen personas plus the main agent, if chosen. */
    public val chosenCount: Int get() = selections.size + if (mainChosen) 1 else 0

    /**
     * Only selections go to GroupAgentConsent, so choosing the main agent alone never triggers a
     * consent request.
     */
    public val asksConsent: Boolean get() = GroupAgentConsent.needsSpendingConsent(selections)
    /**
     * While asksConsent is false, the stored consent flag has no effect.
     */
    public val needsConsent: Boolean get() = asksConsent && !consent
    /**
     * Compares ids, not whole values, so a reloaded copy of a chosen persona still reads as
     * chosen.
     */
    public fun isChosen(agent: AgentSummary): Boolean = selections.any { it.id == agent.id }

    /** The single-select capability. */
    public val single: Boolean get() = capability == AgentCapability.Available(true)
}
