package life.lifeos.core.format

/**
 * One rule for trimming text to fit a fixed character budget.
 *
 * Java strings count UTF-16 units, so splitting at a fixed index can cut a surrogate
 * pair in half. [clamp] backs off one unit in that case.
 */
object Utf16Limit {
    fun fits(text: String, limit: Int): Boolean = text.length <= limit

    /** Truncates to at most [limit] UTF-16 units without splitting a surrogate pair. */
    fun clamp(text: String, limit: Int): String {
        if (text.length <= limit) return text
        // A limit of 0 leaves no unit before the cut to check.
        val splitsPair = limit > 0 && text[limit - 1].isHighSurrogate()
        // For example, "ab😀" with limit 3 returns "ab".
        return text.substring(0, if (splitsPair) limit - 1 else limit)
    }
}
