package life.lifeos.feature.conversation.logic

/**
 * Truncation that keeps markup honest.
 *
 * A cut on a byte budget can land anywhere — including inside a ``` fence,
 * mid-`**bold`, or right after a lone backslash. This closes what the cut
 * left open so the truncated text still renders as intended. The only
 * markdown it knows is fences (``` and ~~~), inline `code`, `**` spans and
 * `\` escapes.
 */
object MarkupCut {

    /** Upper bound on repair passes in [balanced]. */
    private const val ATTEMPTS = 4

    private val fences = listOf("```", "~~~")

    /**
     * [balanced], then cut again if it grew the text past [maxBytes], one
     * character at a time until the repaired text fits.
     */
    fun balancedWithin(text: String, maxBytes: Int): String {
        var body = text
        while (body.isNotEmpty()) {
            val fixed = balanced(body)
            // Measured in UTF-8 bytes because encodeToByteArray encodes UTF-8. The repair can add
            // a fence line or a marker, so the size check comes after balanced.
            if (fixed.encodeToByteArray().size <= maxBytes) return fixed
            // The repair is recomputed from the shorter text each round, because a shorter cut may
            // leave a different marker open.
            body = dropLastChar(body)
        }
        // This is reached only when no prefix fits, so the result is then the empty string.
        return body
    }

    /** UTF-16 unit (pair) off the end, so the byte cap never splits a surrogate. */
    private fun dropLastChar(value: String): String =
        if (value.length > 1 &&
            value[value.length - 1].isLowSurrogate() &&
            value[value.length - 2].isHighSurrogate()
        ) {
            value.dropLast(2)
        } else {
            value.dropLast(1)
        }

    /**
     * Append the cheapest closing marker that makes [text]'s markup whole.
     *
     * A fence opened and never closed is closed with the fence's own indent
     * and marker. Otherwise the last unpartnered inline marker on the final
     * line gets its partner appended. A dangling marker with nothing but
     * whitespace after it (`Done.**`) is dropped instead.
     */
    fun balanced(text: String): String {
        // Trimming trailing whitespace first keeps an appended marker against the text. It also
        // makes a marker followed only by spaces count as dangling.
        var body = text.trimEnd()
        if (body.isEmpty()) return body
        repeat(ATTEMPTS) {
            val scan = scan(body)
            // An unclosed fence is closed before anything else.
            scan.open?.let { fence ->
                return body + "\n" + fence.indent + fence.marker
            }
            // When no fence is open and the last line has no dangler, the markup is already whole.
            val cut = scan.dangling ?: return body
            val marker = if (body[cut] == '`') "`" else "**"
            // For example, "see **bold" gives cut 4 and tail "bold", so "**" is appended to make
            // "see **bold**". "Done.**" has an empty tail and becomes "Done.".
            val tail = body.substring(cut + marker.length)
            if (tail.isBlank()) {
                // `**` / a lone backtick at the very end: drop the marker
                // and the whitespace before it.
                return body.substring(0, cut).trimEnd()
            }
            // The appended partner closes that span. The next pass may then find an earlier
            // dangler, such as a lone backtick before it, within ATTEMPTS passes.
            body += marker
        }
        return body
    }

    /** A fence left open at the tail: its indent and marker shape. */
    private data class Fence(val indent: String, val marker: String)

    private class Scan(val open: Fence?, val dangling: Int?)

    /**
     * One pass over the lines. Fenced regions are masked first (an unclosed
     * fence masks through the end of the text), then closed inline spans are
     * masked, and what is left on the last line is checked for a dangler.
     */
    private fun scan(text: String): Scan {
        val masked = BooleanArray(text.length)
        var open: String? = null // fence marker currently open
        var openAt = 0
        var openIndent = ""

        var lineStart = 0
        for (line in text.lineSequence()) {
            val trimmed = line.trimStart()
            val marker = fences.firstOrNull { trimmed.startsWith(it) }
            if (marker != null) {
                when {
                    open == null -> {
                        open = marker
                        openAt = lineStart
                        // The closing fence reuses this indent, so a fence inside an indented
                        // block still lines up.
                        openIndent = line.substring(0, line.length - trimmed.length)
                    }

                    // A line starting with the open fence's marker closes it
                    // and masks through its own line's end.
                    trimmed.startsWith(open) -> {
                        masked.fill(true, openAt, lineStart + line.length)
                        open = null
                    }
                }
            }
            // The extra one counts the newline that lineSequence strips, which keeps lineStart an
            // offset into text.
            lineStart += line.length + 1
        }
        val unclosed = open
        /**
         * An unclosed fence masks through the end, so backticks and stars inside code are never
         * taken as inline markers.
         */
        if (unclosed != null) masked.fill(true, openAt, text.length)

        maskInline(text, masked)

        return Scan(
            open = unclosed?.let { Fence(openIndent, it) },
            dangling = dangling(text, masked),
        )
    }

    /** Mask the inline spans (closed markers plus their content) in place. */
    private fun maskInline(text: String, masked: BooleanArray) {
        var pos = 0
        while (pos < text.length) {
            if (masked[pos]) { pos++; continue }
            when (text[pos]) {
                '\\' -> pos += 2
                '`' -> {
                    val end = closing(text, masked, pos + 1, width = 1)
                    if (end >= 0) {
                        masked.fill(true, pos, end + 1)
                        pos = end + 1
                    } else {
                        pos++
                    }
                }
                '*' -> {
                    // A single star is not a marker here. Only an unmasked pair opens a span.
                    val end = if (pos + 1 < text.length && text[pos + 1] == '*' && !masked[pos + 1]) {
                        closing(text, masked, pos + 2, width = 2)
                    } else {
                        -1
                    }
                    if (end >= 0) {
                        masked.fill(true, pos, end + 2)
                        pos = end + 2
                    } else {
                        pos++
                    }
                }
                else -> pos++
            }
        }
    }

    /**
     * Start of the first unmasked [width]-wide marker at or after [from], or
     * -1. A `\` shields the character it touches.
     */
    private fun closing(text: String, masked: BooleanArray, from: Int, width: Int): Int {
        val marker = if (width == 1) "`" else "**"
        var pos = from
        // The loop stops once a whole marker no longer fits before the end.
        while (pos + width <= text.length) {
            if (masked[pos]) { pos++; continue }
            when {
                text[pos] == '\\' -> pos += 2
                text.startsWith(marker, pos) -> return pos
                else -> pos++
            }
        }
        return -1
    }

    /**
     * Start of the last unmasked backtick or `**` on the final line, or null
     * when there is none.
     */
    private fun dangling(text: String, masked: BooleanArray): Int? {
        // With no newline, lastIndexOf gives -1, so the scan starts at 0.
        val lineStart = text.lastIndexOf('\n') + 1
        var runaway = -1
        var pos = lineStart
        while (pos < text.length) {
            if (masked[pos]) { pos++; continue }
            when (text[pos]) {
                '\\' -> pos += 2
                else -> {
                    // Later hits overwrite earlier ones, so the last unpartnered marker wins.
                    if (text[pos] == '`') runaway = pos
                    if (text[pos] == '*' && pos + 1 < text.length && text[pos + 1] == '*' && !masked[pos + 1]) {
                        runaway = pos
                        pos++ // skip the second star
                    }
                    pos++
                }
            }
        }
        return runaway.takeIf { it >= 0 }
    }
}
