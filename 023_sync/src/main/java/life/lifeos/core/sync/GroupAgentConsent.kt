package life.lifeos.core.sync

import life.lifeos.core.contracts.AgentSummary

/**
 * Decides whether creating a group asks, in prose, about the money its
 * standing members could end up spending.
 *
 * That is required of every new group with at least one member assistant.
 */
object GroupAgentConsent {
    /** Whether this group could spend at all. */
    fun needsSpendingConsent(records: Collection<AgentSummary>): Boolean = records.isNotEmpty()
}
