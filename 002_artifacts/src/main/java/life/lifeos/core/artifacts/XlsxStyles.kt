package life.lifeos.core.artifacts

/**
 * Enough of `styles.xml` to know which cells hold a date or time.
 *
 * xlsx has no date type. A date is a serial number that its cell style formats as a
 * date, so the style has to be consulted. This only answers [isDate].
 */
class XlsxStyles(
    private val formats: List<Int>,
    private val codes: Map<Int, String>,
) {
    /** Whether [style] (a cell style index) formats its value as a date or a time. */
    fun isDate(style: Int): Boolean {
        // A style index outside the list is treated as not a date.
        val id = formats.getOrNull(style) ?: return false
        if (id in BUILT_IN_DATES || id in BUILT_IN_TIMES) return true
        // Other format ids count only if their code looks like a date; an id with no code is not
        // one.
        return codes[id]?.let { looksLikeDate(it) } ?: false
    }

    companion object {
        /**
         * With no formats, isDate is always false.
         */
        val plain = XlsxStyles(emptyList(), emptyMap())

        private val BUILT_IN_DATES = 14..22
        private val BUILT_IN_TIMES = 45..47

        /** Quoted text, escaped characters and `[…]` sections of a number format. */
        private val literal = Regex("\"[^\"]*\"|\\\\.|\\[[^\\]]*]")

        /** Strips literal parts of [code], then looks for date or time tokens. */
        fun looksLikeDate(code: String): Boolean {
            // Lowercasing lets "YYYY" match; stripping means a code like "\"d\"0.00" leaves
            // "0.00", not a date.
            val pattern = code.replace(literal, "").lowercase()
            return pattern.any { it == 'y' || it == 'd' || it == 'h' }
        }
    }
}
