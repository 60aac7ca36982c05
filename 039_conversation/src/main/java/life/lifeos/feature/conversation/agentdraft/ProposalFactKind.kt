package life.lifeos.feature.conversation.agentdraft

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** Row kinds, each with its label string, template slot and test id. */
enum class ProposalFactKind(
    val line: StringKey,
    val slot: String,
    val testId: String,
) {
    /**
     * Slot names need not match entry names: Where fills the "places" slot.
     */
    Where(StringKeys.nativeConversationAgentDraftWhereLine, "places", "agent-draft-where"),
    When(StringKeys.nativeConversationAgentDraftWhenLine, "when", "agent-draft-when"),
}
