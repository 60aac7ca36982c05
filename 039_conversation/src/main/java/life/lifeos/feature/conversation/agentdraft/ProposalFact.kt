package life.lifeos.feature.conversation.agentdraft

import androidx.compose.runtime.Immutable

/** One row fact: its [kind] and the [value] text. */
@Immutable
data class ProposalFact(val kind: ProposalFactKind, val value: String)
