package life.lifeos.core.sync

/**
 * Comparator for sequences: numeric, never lexical. The rule: `LENGTH first,
 * then lexical`, which puts `9` below `10` (a naive string sort would get it
 * wrong).
 */
object SequenceOrder {
    /** `lhs < rhs` numerically. */
    fun less(
        lhs: String,
        rhs: String,
    ): Boolean {
        val left = normalized(lhs)
        val right = normalized(rhs)
        // With leading zeros trimmed, a shorter digit string is the smaller number, so "9" (length
        // 1) ranks below "10" (length 2).
        if (left.length != right.length) return left.length < right.length
        // At equal length, character order matches numeric order. Equal values give false.
        return left.compareTo(right) < 0
    }

    /** The greatest sequence in [values], or null when empty. */
    fun max(values: List<String>): String? = values.reduceOrNull { best, next -> if (less(best, next)) next else best }

    /** The greater of two sequences. */
    fun maxOf(
        lhs: String,
        rhs: String,
    ): String = if (less(lhs, rhs)) rhs else lhs

    // Leading zeros carry no rank: "007" parses as 7.
    private fun normalized(value: String): String = value.trimStart('0').ifEmpty { "0" }
}
