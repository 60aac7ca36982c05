package life.lifeos.core.designsystem

/**
 * Fits a file name into a fixed pixel width with the **extension kept whole**: the stem is
 * middle-ellipsized, the extension stays as it is.
 *
 * Pure and composition-free — [fit] measures through a lambda — so the decisions are testable
 * without a text pipeline.
 */
internal object FileNameFit {

    /** [ELLIPSIS] is U+2026, a single glyph, not "...". */
    const val ELLIPSIS = "…"

    /**
     * Longest suffix, dot included, kept as one unit. Longer "extensions"
     * ('.very-long-comment-here') are body text; keeping them whole would defeat the truncation.
     */
    private const val MAX_EXTENSION = 9

    /**
     * Returns [name] if it fits [width] as measured by [measure]; otherwise the name
     * middle-ellipsized around its whole extension, keeping as many stem characters as fit.
     */
    fun fit(name: String, width: Int, measure: (String) -> Int): String {
        // The full name is returned untouched when it fits, so the ellipsis only ever appears when
        // something had to give.
        if (measure(name) <= width) return name

        val extension = extensionOf(name)
        val stem = name.dropLast(extension.length)
        var low = 0
        var high = stem.length

        // Binary search for the largest number of stem characters that still fits.
        while (high - low > 1) {
            // Invariant: high never fits, because stem.length means the full stem plus an
            // ellipsis, which is wider than the name that already failed.
            val mid = (low + high) / 2
            if (measure(shortened(stem, mid, extension)) <= width) low = mid else high = mid
        }
        // If even "…" plus the extension overflows, keep 0 is still returned.
        return shortened(stem, low, extension)
    }

    /**
     * The whole trailing extension, or "" when there is none worth keeping whole: a leading dot is
     * hidden-file syntax rather than an extension, and so is anything above [MAX_EXTENSION] or
     * anything containing whitespace.
     */
    fun extensionOf(name: String): String {
        val dot = name.lastIndexOf('.')
        // -1 means no dot; 0 is a leading dot, as in ".bashrc".
        if (dot <= 0) return ""
        val ext = name.substring(dot)
        // The minimum of 2 drops a bare trailing dot: "notes." gives "", while "report.pdf" gives
        // ".pdf".
        return if (ext.length in 2..MAX_EXTENSION && ext.none { it.isWhitespace() }) ext else ""
    }

    private fun shortened(stem: String, keep: Int, extension: String): String {
        // An odd keep gives the extra character to the head: keep 5 gives 3 before and 2 after.
        val head = stem.take(keep - keep / 2)
        val tail = stem.takeLast(keep / 2)
        return "$head$ELLIPSIS$tail$extension"
    }
}
