package life.lifeos.core.artifacts

import kotlin.math.min

/**
 * Parses the inline Markdown of one block into styled spans.
 */
class MarkdownInline private constructor(
    private val text: String,
    private val depth: Int,
) {
    private val out = Spans()

    /** Emits a run of [length] marker characters as plain text. */
    private fun literalRun(at: Int, length: Int, style: Style): Int {
        out.add(text.substring(at, at + length), style)
        return at + length
    }

    private fun run(style: Style): List<MarkdownSpan> {
        var i = 0
        while (i < text.length) {
            // Past MAX_DEPTH levels of nested emphasis, strike and link parsing, every remaining
            // character is emitted as plain text, which bounds recursion.
            val next = if (depth > MAX_DEPTH) NONE else handle(i, style)
            // NONE means no construct starts here, so the character is kept literally and scanning
            // resumes one position on. For example, "**a*" yields a literal '*' and then italic
            // "a".
            if (next == NONE) {
                out.add(text[i].toString(), style)
                i++
            } else {
                i = next
            }
        }
        return out.list
    }

    private fun handle(i: Int, style: Style): Int = when (text[i]) {
        '\\' -> escape(i, style)
        '[' -> link(i, style)
        '!' -> image(i, style)
        '`' -> codeSpan(i, style)
        '*', '_' -> emphasis(i, style)
        '~' -> strike(i, style)
        '<', 'h' -> autolink(i, style)
        else -> NONE
    }

    private fun escape(i: Int, style: Style): Int {
        val next = text.getOrNull(i + 1) ?: return NONE
        // Only the listed punctuation is escapable. Before any other character the backslash stays
        // as text.
        if (next !in PUNCTUATION) return NONE
        out.add(next.toString(), style)
        return i + 2
    }

    /** A code span opens with a run of N backticks and closes with a run of N. */
    private fun codeSpan(i: Int, style: Style): Int {
        val ticks = runLength(i, '`')
        val close = findRun(i + ticks, '`', ticks)
        // An unclosed run is emitted whole, so its later backticks are not retried as shorter
        // openers.
        if (close == NONE) return literalRun(i, ticks, style)

        // one space stripped from each end is how a code span escapes a backtick
        val raw = text.substring(i + ticks, close).replace('\n', ' ')
        // For example, "`` `a` ``" gives "`a`". Content that is all spaces is kept as is.
        val content = if (raw.length > 1 && raw.startsWith(' ') && raw.endsWith(' ') && raw.isNotBlank()) {
            raw.substring(1, raw.length - 1)
        } else {
            raw
        }
        out.add(content, style, code = true)
        return close + ticks
    }

    private fun emphasis(i: Int, style: Style): Int {
        val marker = text[i]
        val run = runLength(i, marker)
        // a run of more than three markers is left as text
        if (run > MAX_MARKER) return literalRun(i, run, style)

        // `_` is word-internal in prose, `*` is not - so only underscores care
        // what precedes them. The close side is checked per marker by [closes].
        if (!opens(i, marker, run)) return NONE

        // no closing run: not emphasis
        val close = findClosing(i + run, marker, run)
        if (close == NONE) return NONE

        // three markers mean bold and italic
        val inner = Style(
            bold = style.bold || run >= 2,
            italic = style.italic || run != 2,
            strike = style.strike,
            link = style.link,
        )
        // The inner text is parsed one level deeper under the combined style, and scanning resumes
        // after the closing run.
        out.addAll(MarkdownInline(text.substring(i + run, close), depth + 1).run(inner))
        return close + run
    }

    private fun opens(i: Int, marker: Char, run: Int): Boolean {
        val after = text.getOrNull(i + run)
        if (after == null || after.isWhitespace()) return false
        // Underscores open only at the start of the text or after a non-alphanumeric, so
        // snake_case_name stays plain. An asterisk may open mid-word.
        return marker == '*' || i == 0 || !text[i - 1].isLetterOrDigit()
    }

    /**
     * Index of the run of [length] [marker]s that closes emphasis opened before
     * [from], or [NONE].
     */
    private fun findClosing(from: Int, marker: Char, length: Int): Int {
        // Closers more than MAX_SPAN characters away are never found, which bounds the scan for
        // each marker.
        val end = min(text.length, from + MAX_SPAN)
        var j = from
        while (j < end) {
            val c = text[j]
            when {
                // Skips the escaped character, so an escaped marker cannot close.
                c == '\\' -> j += 2
                // backticks bind tighter than emphasis, so a marker inside a
                // code span cannot close
                c == '`' -> {
                    val ticks = runLength(j, '`')
                    val close = findRun(j + ticks, '`', ticks)
                    j = if (close == NONE) j + ticks else close + ticks
                }
                c == marker -> {
                    val run = runLength(j, marker)
                    // The closing run must match the opening length exactly. Longer or shorter
                    // runs are stepped over whole.
                    if (run == length && closes(j, marker, run)) return j
                    j += run
                }
                else -> j++
            }
        }
        return NONE
    }

    private fun closes(j: Int, marker: Char, run: Int): Boolean {
        // A closer preceded by whitespace cannot close. Here j is always past the opening run, so
        // j - 1 is in range.
        if (text[j - 1].isWhitespace()) return false
        // An underscore closer followed by a letter or digit is word-internal and cannot close.
        if (marker == '_' && text.getOrNull(j + run)?.isLetterOrDigit() == true) return false
        return true
    }

    /** Two tildes only. */
    private fun strike(i: Int, style: Style): Int {
        val run = runLength(i, '~')
        if (run > 2) return literalRun(i, run, style)
        // A single tilde is not strikethrough, and neither is a pair followed by whitespace or the
        // end of the text.
        if (run != 2 || text.getOrNull(i + 2)?.isWhitespace() != false) return NONE

        val close = findClosing(i + 2, '~', 2)
        if (close == NONE) return NONE
        val inner = Style(style.bold, style.italic, strike = true, link = style.link)
        out.addAll(MarkdownInline(text.substring(i + 2, close), depth + 1).run(inner))
        return close + 2
    }

    /** `[label](url)`: the label is parsed again under the link's style. */
    private fun link(i: Int, style: Style): Int {
        // A link label cannot hold another link.
        if (style.link != null) return NONE
        val target = MarkdownLinks.target(text, i) ?: return NONE

        val inner = Style(style.bold, style.italic, style.strike, target.url)
        val label = text.substring(i + 1, target.labelEnd)
        out.addAll(MarkdownInline(label, depth + 1).run(inner))
        return target.end
    }

    /** An image becomes its alt text, or its URL when the alt is blank, linked to the URL. */
    private fun image(i: Int, style: Style): Int {
        if (style.link != null || text.getOrNull(i + 1) != '[') return NONE
        val target = MarkdownLinks.target(text, i + 1) ?: return NONE

        // Alt text is emitted verbatim, without inline parsing.
        val alt = text.substring(i + 2, target.labelEnd)
        out.add(alt.ifBlank { target.url.orEmpty() }, Style(style.bold, style.italic, style.strike, target.url))
        return target.end
    }

    private fun autolink(i: Int, style: Style): Int {
        // no nested links inside a link's own text
        if (style.link != null) return NONE
        val hit = if (text[i] == '<') MarkdownLinks.angle(text, i) else MarkdownLinks.bare(text, i)
        hit ?: return NONE
        out.add(hit.url, Style(style.bold, style.italic, style.strike, link = hit.url))
        return hit.end
    }

    private fun findRun(from: Int, char: Char, length: Int): Int {
        val end = min(text.length, from + MAX_SPAN)
        var j = from
        while (j < end) {
            if (text[j] != char) {
                j++
                continue
            }
            val run = runLength(j, char)
            if (run == length) return j
            j += run
        }
        return NONE
    }

    private fun runLength(from: Int, char: Char): Int {
        var j = from
        while (j < text.length && text[j] == char) j++
        return j - from
    }

    private class Style(
        val bold: Boolean = false,
        val italic: Boolean = false,
        val strike: Boolean = false,
        val link: String? = null,
    )

    /** Adjacent spans with identical styling collapse. */
    private class Spans {
        val list: MutableList<MarkdownSpan> = ArrayList()

        fun add(text: String, style: Style, code: Boolean = false) {
            if (text.isEmpty()) return
            val span = MarkdownSpan(text, style.bold, style.italic, style.strike, code, style.link)
            val last = list.lastOrNull()
            // Spans merge when every field except text matches.
            if (last != null && last.copy(text = "") == span.copy(text = "")) {
                list[list.lastIndex] = last.copy(text = last.text + text)
            } else {
                list.add(span)
            }
        }

        fun addAll(others: List<MarkdownSpan>) {
            // Routing through add lets the first nested span merge with the span before it.
            others.forEach { add(it.text, Style(it.bold, it.italic, it.strike, it.link), it.code) }
        }
    }

    companion object {
        const val MAX_SPAN = 2_000
        private const val NONE = -1
        private const val MAX_DEPTH = 6
        private const val MAX_MARKER = 3
        private const val PUNCTUATION = "\\`*_{}[]()#+-.!~<>|\"'"

        fun parse(text: String): List<MarkdownSpan> = MarkdownInline(text, 0).run(Style())
    }
}
