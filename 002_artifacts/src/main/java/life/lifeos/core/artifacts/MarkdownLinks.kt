package life.lifeos.core.artifacts

/** Inline-link scanning for Markdown text. */
object MarkdownLinks {
    /** A raw URL found in text, and where it ends. */
    class Found(
        /** The URL; bare URLs have trailing punctuation trimmed off. */
        val url: String,
        /** Index just past the URL in the scanned text. */
        val end: Int,
    )

    /** A `[label](target)` link: where its label closes and where the whole link ends. */
    class Target(
        /** Index of the label's closing `]`. */
        val labelEnd: Int,
        /** The safe destination URL, or null when the target is unsafe or missing. */
        val url: String?,
        /** Index just past the `)` closing the target. */
        val end: Int,
    )

    /**
     * Whether [url] is safe to hand to a browser: an http/https/mailto destination with no
     * whitespace or control characters.
     */
    fun isSafe(url: String): Boolean =
        (SAFE_PREFIXES.any { url.startsWith(it, ignoreCase = true) }) &&
            url.none { it.isWhitespace() || it.isISOControl() }

    /** Parses a `[label](target)` link whose label opens at [open]. */
    fun target(
        text: String,
        open: Int,
    ): Target? {
        // The `(` must follow `]` directly, so "[a] (b)" is not a link.
        val labelEnd = matching(text, open) ?: return null
        if (text.getOrNull(labelEnd + 1) != '(') return null
        val urlEnd = matching(text, labelEnd + 1) ?: return null
        val raw =
            text.substring(labelEnd + 2, urlEnd)
                .trim()
                .substringBefore(' ') // drop an optional "title"
                .removePrefix("<")
                .removeSuffix(">")
        return Target(labelEnd, raw.takeIf(::isSafe), urlEnd + 1)
    }

    /** Parses a `<http://…>` autolink. */
    fun angle(
        text: String,
        open: Int,
    ): Found? {
        val start = open + 1
        if (!startsWithWeb(text, start)) return null
        val end = urlEnd(text, start)
        // Only a `>` right after the URL closes it, and no trailing punctuation is trimmed here.
        return if (text.getOrNull(end) == '>') found(text.substring(start, end), end + 1) else null
    }

    /** A bare URL at [index], never in mid-word and with trailing punctuation trimmed. */
    fun bare(
        text: String,
        index: Int,
    ): Found? {
        if (index > 0 && text[index - 1].isLetterOrDigit()) return null
        if (!startsWithWeb(text, index)) return null
        val raw = text.substring(index, urlEnd(text, index))
        val url = trimTail(raw)
        return found(url, index + url.length)
    }

    // A URL must be longer than the longest web prefix, so a bare prefix is not a link.
    private fun found(
        url: String,
        end: Int,
    ): Found? = if (url.length > WEB_PREFIXES.maxOf { it.length }) Found(url, end) else null

    private fun startsWithWeb(
        text: String,
        start: Int,
    ): Boolean = WEB_PREFIXES.any { text.startsWith(it, start) }

    /** End of a raw URL: first whitespace or angle bracket. */
    private fun urlEnd(
        text: String,
        start: Int,
    ): Int {
        var end = start
        while (end < text.length && !text[end].isWhitespace() && text[end] != '<' && text[end] != '>') {
            end++
        }
        return end
    }

    /** Index of the bracket matching the opener at [open], searched within 2000 characters. */
    private fun matching(
        text: String,
        open: Int,
    ): Int? {
        val opener = text[open]
        val closer = if (opener == '[') ']' else ')'
        var depth = 0
        var i = open
        // Null when unclosed within 2000 characters; only brackets of the opener's kind change the
        // depth, starting at 1 on the opener itself.
        val limit = minOf(text.length, open + 2000)
        while (i < limit) {
            // A backslash skips the next character, so "\]" never closes a label.
            when (text[i]) {
                '\\' -> i++
                opener -> depth++
                closer -> if (--depth == 0) return i
            }
            i++
        }
        return null
    }

    /**
     * Drops trailing sentence punctuation, keeping a closing paren while parens still
     * balance inside the URL.
     */
    private fun trimTail(url: String): String {
        var end = url.length
        while (end > 0 && url[end - 1] in TAIL) {
            if (url[end - 1] == ')' && !unbalancedClose(url, end)) break
            end--
        }
        return url.substring(0, end)
    }

    private fun unbalancedClose(
        url: String,
        end: Int,
    ): Boolean {
        val head = url.substring(0, end)
        return head.count { it == '(' } < head.count { it == ')' }
    }

    private val WEB_PREFIXES = listOf("https://", "http://")
    private val SAFE_PREFIXES = WEB_PREFIXES + "mailto:"
    private const val TAIL = ".,;:!?)]}'\"*_"
}
