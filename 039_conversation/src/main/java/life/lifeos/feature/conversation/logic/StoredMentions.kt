package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.MessageMention
import life.lifeos.core.contracts.RoomMessage

/**
 * The mentions a message was stored with: the explicit mention list plus
 * the `@all` broadcast flag.
 *
 * [pattern] builds a display-only highlighter from them.
 */
data class StoredMentions(
    val mentions: List<MessageMention>,
    val mentionsAll: Boolean,
) {
    /**
     * A null mention list becomes empty and a null mentionsAll counts as false, so pattern() never
     * sees nulls.
     */
    constructor(message: RoomMessage) : this(
        mentions = message.mentions.orEmpty(),
        mentionsAll = message.mentionsAll == true,
    )

    /**
     * Matches every occurrence of `@displayName` (case-insensitive) for
     * mentions without a handle, and, when [mentionsAll] is set, the
     * [allToken] / [allAlias] broadcast tokens; null when there is nothing
     * to match. A `@` glued to a preceding letter, digit, `_`, `@` or `/`
     * (e.g. inside an address) or followed by a longer word stays prose.
     */
    internal fun pattern(): Regex? {
        // Mentions with a handle are left out, and empty names are dropped so no alternative can
        // match a bare '@'.
        val names = mentions
            .filter { it.handle == null }
            .map { it.displayName }
            .filter { it.isNotEmpty() }
            .toMutableList()
        // The tokens carry a leading '@' that the pattern already supplies,
        // hence the drop(1).
        if (mentionsAll) {
            names += listOf(allToken, allAlias).map { it.drop(1) }
        }
        if (names.isEmpty()) return null
        // Longest-first so "@Team Lead" wins over "@Team" inside a shared
        // prefix (alternation takes the first alternative that lets the whole
        // match succeed).
        val alternatives = names.sortedByDescending { it.length }
            .joinToString("|") { Regex.escape(it) }
        // Regex.escape above keeps names containing '.' or '(' literal; the lookahead stops
        // '@Team' matching the start of '@Teams'.
        return Regex("(?<![\\p{L}\\p{N}_@/])@(?:$alternatives)(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE)
    }

    companion object {
        val allToken = "@\u0432\u0441\u0435"
        val allAlias = "@all"
        val none = StoredMentions(mentions = emptyList(), mentionsAll = false)
    }
}
