package life.lifeos.feature.conversation.agentdraft

import androidx.compose.runtime.Immutable

import life.lifeos.core.contracts.AgentDraftPlace
import life.lifeos.core.contracts.AgentDraftSnapshot

/**
 * The proposal an accepted agent draft reduces to: its name, one fact (where it works, or else
 * when), what it does, and whether it connects WhatsApp. Anything missing or out of bounds makes
 * [of] return null.
 */
@Immutable
internal data class AgentProposal(
    val name: String,
    val fact: ProposalFact,
    val does: String,
    /** Whether any proposed place is WhatsApp. */
    val connectsWhatsApp: Boolean = false,
) {
    companion object {
        private const val NAME_MAX = 120
        private const val DOES_MAX = 600
        private const val PLACE_MAX = 120
        private const val DOES_ITEM_MAX = 200
        private const val DOES_ITEMS_MAX = 8
        private const val WHATSAPP_TITLE = "WhatsApp"

        /** Requires a filled name, does, when and prompt. [doesItems] may be absent; when present
         * it must hold 1 to 8 non-blank items of at most 200 characters each, else the whole draft
         * is rejected. Every accepted draft reduces to the one `does` summary. */
        fun of(draft: AgentDraftSnapshot): AgentProposal? {
            // Lengths are measured before trimming, so surrounding spaces count toward each limit.
            // The when text shares the 600-character limit of does. The prompt has no length
            // limit.
            val frozenParts = filled(draft.name, NAME_MAX) &&
                filled(draft.does, DOES_MAX) &&
                filled(draft.`when`, DOES_MAX) &&
                draft.prompt.isNotBlank()
            if (!frozenParts) return null
            val fact = fact(draft) ?: return null
            // Items are only validated. None of them is carried into the proposal.
            if (!itemsAccepted(draft.doesItems)) return null
            return AgentProposal(
                name = draft.name.trim(),
                fact = fact,
                does = draft.does.trim(),
                connectsWhatsApp = draft.where.orEmpty().any { it.isWhatsApp() },
            )
        }

        /**
         * An empty list is rejected, while an absent one is accepted.
         */
        private fun itemsAccepted(items: List<String>?): Boolean =
            items == null || (
                items.size in 1..DOES_ITEMS_MAX &&
                    items.all { filled(it, DOES_ITEM_MAX) }
                )

        private fun fact(draft: AgentDraftSnapshot): ProposalFact? {
            val places = draft.where.orEmpty()
            // With no places, the fact falls back to the trimmed when text.
            if (places.isEmpty()) return ProposalFact(ProposalFactKind.When, draft.`when`.trim())
            // Allows up to 8 places, each titled within 120 characters. One bad title rejects the
            // whole draft. Accepted titles join as "A, B".
            if (places.size > 8 || places.any { !filled(it.title, PLACE_MAX) }) return null
            return ProposalFact(
                ProposalFactKind.Where,
                places.joinToString(", ") { it.title.trim() },
            )
        }

        /**
         * Matches by service id, or by trimmed title ignoring case, so a place titled " whatsapp "
         * counts.
         */
        private fun AgentDraftPlace.isWhatsApp(): Boolean =
            serviceId == "whatsapp" ||
                title.trim().equals(WHATSAPP_TITLE, ignoreCase = true)

        private fun filled(value: String, limit: Int) = value.isNotBlank() && value.length <= limit
    }
}
