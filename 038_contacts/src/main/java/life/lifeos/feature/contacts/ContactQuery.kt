package life.lifeos.feature.contacts

/**
 * Rules for the people query box: when a query searches, whether it looks
 * like an address, and how long it may be.
 */
object ContactQuery {
    /** Queries shorter than this many characters do not search. */
    const val searchFrom = 2

    /** The most characters a query is clamped to. */
    const val lengthLimit = 254

    /** The most characters a lowercased, `@`-stripped handle may have. */
    const val handleLimit = 80

    fun term(query: String): String = query.trim()

    /**
     * Counts code points, so an emoji made of a surrogate pair counts once and a lone emoji does
     * not search.
     */
    fun searches(query: String): Boolean = term(query).codePointCount(0, term(query).length) >= searchFrom

    fun looksLikeEmail(query: String): Boolean = term(query).let { it.contains('@') && !it.startsWith('@') }

    /**
     * Whether this query, read as a handle, is longer than [handleLimit]. Addresses are exempt.
     */
    fun exceedsServerLimit(query: String): Boolean {
        if (looksLikeEmail(query)) return false
        // Only one leading "@" is removed. The length is counted in UTF-16 units after trimming.
        return term(query).removePrefix("@").lowercase().length > handleLimit
    }

    /** The query cut to at most [lengthLimit] characters. */
    fun clamp(query: String): String =
        if (query.codePointCount(0, query.length) <= lengthLimit) {
            query
        } else {
            // Cutting at a code-point offset never splits a surrogate pair. The query is not
            // trimmed first.
            query.substring(0, query.offsetByCodePoints(0, lengthLimit))
        }
}
