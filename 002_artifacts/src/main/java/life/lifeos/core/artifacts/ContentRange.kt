package life.lifeos.core.artifacts

/**
 * A byte range as a `Content-Range` header gives it: `unit range "/" complete-length`, e.g.
 * `bytes 0-1/100`. Both ends are inclusive, so a range's length is `end - start + 1`.
 *
 * - [end] is the last byte included in the body, not one past it.
 * - `*` as the complete length means the length is unknown; [total] is then null.
 */
data class ContentRange(val start: Long, val end: Long, val total: Long?) {
    /** Bytes this range covers. Derived, so it cannot disagree with [start] and [end]. */
    val length: Long get() = end - start + 1
    companion object {
        /**
         * Null for anything not shaped like `bytes a-b/total`, whose range is reversed, or whose
         * end lies at or beyond the total.
         */
        fun parse(header: String): ContentRange? {
            val value = header.trim()
            // The unit is matched case-insensitively, so "Bytes 0-1/2" also parses.
            if (!value.lowercase().startsWith(UNIT)) return null
            val parts = value.substring(UNIT.length).split('/', limit = 2)
            if (parts.size != 2) return null
            // A blank or non-numeric bound is dropped, so the size check below rejects forms like
            // "-5".
            val bounds = parts[0].split('-', limit = 2).mapNotNull { it.toLongOrNull() }
            if (bounds.size != 2 || bounds[0] < 0 || bounds[1] < bounds[0]) return null
            val total = if (parts[1] == "*") null else parts[1].toLongOrNull() ?: return null
            // The end must be below the total. For example, 0-99/100 parses but 0-100/100 returns
            // null.
            if (total != null && bounds[1] >= total) return null
            return ContentRange(bounds[0], bounds[1], total)
        }
        private const val UNIT = "bytes "
    }
}
