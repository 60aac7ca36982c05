package life.lifeos.feature.conversation.composer

import life.lifeos.feature.conversation.logic.MentionCandidate
import life.lifeos.feature.conversation.logic.MentionQuery

/**
 * The live @mention candidate list plus the query that opened it.
 */
data class MentionSuggestions(
    val query: MentionQuery,
    val items: List<MentionCandidate>,
)
