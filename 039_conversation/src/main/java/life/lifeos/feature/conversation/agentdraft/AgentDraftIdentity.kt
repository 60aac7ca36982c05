/*
 * Pairs a draft reference with its content hash and derives a hash-based request id.
 */
package life.lifeos.feature.conversation.agentdraft

import life.lifeos.core.contracts.AgentDraftReference

data class AgentDraftIdentity(val reference: AgentDraftReference, val sha256: String) {
    val clientRequestId: String get() = "agent-draft-$sha256"
}
