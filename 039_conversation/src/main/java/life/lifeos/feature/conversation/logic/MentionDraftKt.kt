package life.lifeos.feature.conversation.logic

import java.util.Locale

/** Whether this candidate fits what was typed after the `@`, case-insensitively. */
fun MentionCandidate.matches(query: String): Boolean {
    // Locale.ROOT keeps matching independent of the device locale.
    val q = query.lowercase(Locale.ROOT)
    return when (this) {
        is MentionCandidate.Person -> {
            // Names match anywhere, handles only as a prefix; a null handle matches only an empty
            // query.
            name.lowercase(Locale.ROOT).contains(q) ||
                (handle ?: "").lowercase(Locale.ROOT).startsWith(q)
        }
        is MentionCandidate.Agent -> agentMatches(name, q)
        is MentionCandidate.External -> agentMatches(name, q)
        MentionCandidate.All -> "все".startsWith(q) || "all".startsWith(q)
        MentionCandidate.AllAgents -> "агенты".startsWith(q) || "agents".startsWith(q)
    }
}

/**
 * Expects [query] already lowercased.
 */
private fun agentMatches(name: String, query: String): Boolean {
    val local = name.lowercase(Locale.ROOT)
    if (local.contains(query)) return true
    // The full name followed by a boundary still counts.
    return query.startsWith(local) && MentionDraft.boundaryFollows(query, local.length)
}
