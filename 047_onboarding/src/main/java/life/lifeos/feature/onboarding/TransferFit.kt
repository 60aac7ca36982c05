package life.lifeos.feature.onboarding

/**
 * Fits an answer into two caps at once: the content (at most 6000 characters) and the script's arguments JSON (at most 8000
 * characters). The mark leads as its own line; the answer fills what is left.
 *
 * It cuts whole lines where it can, and only when not even the first line fits is that line cut, preferably at a word seam. The
 * result reports how much was left behind, in the unit it was cut in. An answer that is all marks comes out [Empty], and one whose
 * fitted content holds the book separator comes out [Separated].
 */
internal sealed interface TransferFit {
    /**
     * A null trim means the whole answer fit uncut.
     */
    data class Fitted(
        val content: String,
        val trimmed: TransferTrim?,
    ) : TransferFit

    /** The fitted content contains the book separator. */
    data object Separated : TransferFit

    /** An answer that holds nothing but its mark lines and blank lines. */
    data object Empty : TransferFit

    companion object {
        fun of(
            mark: String,
            answer: String,
            expectedRevision: String?,
        ): TransferFit {
            val limits = TransferLimits(mark, expectedRevision)
            val fitted = fit(limits, answer.trim(::isScriptSpace))
            return when {
                // The fitted content is tested, not the answer, so a separator past the cut is
                // dropped and does not count.
                fitted.content.contains(BOOK_SEPARATOR) -> TransferFit.Separated
                // An empty answer leaves "$mark\n", whose rest splits to one empty line, so it
                // comes out Empty.
                onlyMarks(mark, fitted.content) -> TransferFit.Empty
                else -> fitted
            }
        }

        private const val BOOK_SEPARATOR = "\n§\n"

        /** Whether what is left of the answer is nothing but its marks and blank lines. */
        private fun onlyMarks(
            mark: String,
            content: String,
        ): Boolean {
            val markLine = mark.trim(::isScriptSpace)
            val rest = content.removePrefix("$mark\n")
            return rest
                .split("\n")
                .all { line -> line.trim(::isScriptSpace).let { it.isEmpty() || it == markLine } }
        }

        private fun fit(
            limits: TransferLimits,
            body: String,
        ): Fitted {
            if (limits.fits(body)) return Fitted(limits.marked(body), trimmed = null)

            val lines = body.split("\n")
            val whole = limits.wholeLines(lines)
            if (whole > 0) {
                return Fitted(
                    limits.marked(lines.take(whole).joinToString("\n")),
                    TransferTrim(TrimUnit.Lines, whole, lines.size),
                )
            }
            // Not a single whole line fits: the first line is cut to its longest fitting prefix.
            val longest = limits.longestPrefix(lines.first())
            // The Chars trim is measured against the whole body's length, not just the first
            // line's.
            return Fitted(
                limits.marked(longest),
                TransferTrim(
                    TrimUnit.Chars,
                    longest.length,
                    body.length,
                ),
            )
        }
    }
}

/**
 * The caps an answer must fit inside, and the arithmetic of the script's arguments in JSON characters.
 *
 * The content cap is checked first, then the arguments JSON cap.
 */
private class TransferLimits(
    private val mark: String,
    private val revision: String?,
) {
    fun marked(body: String): String = "$mark\n$body"

    /** Whether the marked body fits both the content cap and the arguments JSON cap. */
    fun fits(body: String): Boolean {
        val content = marked(body)
        if (content.length > CONTENT_LIMIT) return false
        val revisionLength = revision?.let { REVISION_KEY.length + scriptJsonLength(it) } ?: 0
        // The trailing 1 is the closing brace.
        return CONTENT_KEY.length + scriptJsonLength(content) + revisionLength + 1 <= ARGUMENTS_LIMIT
    }

    /** How many leading whole lines fit both caps. */
    fun wholeLines(lines: List<String>): Int {
        var length = mark.length
        // Starts from the fixed cost of the mark alone, the optional revision and the closing
        // brace; each line then adds its share.
        var json = CONTENT_KEY.length + scriptJsonLength(mark)
        json += (revision?.let { REVISION_KEY.length + scriptJsonLength(it) } ?: 0) + 1
        lines.forEachIndexed { index, line ->
            length += 1 + line.length
            // An escaped newline costs two JSON characters; the line's own two quotes are not added again.
            json += 2 + scriptJsonLength(line) - 2
            // Returns the number of leading lines that fit. With a one-character mark and lines of
            // 3000 and 2998 characters, the length runs 1, 3002, 6001, so it returns 1.
            if (length > CONTENT_LIMIT || json > ARGUMENTS_LIMIT) return index
        }
        return lines.size
    }

    /**
     * The longest prefix of a single line that fits both caps, cut at a word seam where one fits, and otherwise at any
     * character.
     */
    fun longestPrefix(line: String): String {
        // Prefer a cut before a space, with the spaces before it dropped.
        var space = line.lastIndexOf(' ')
        while (space > 0) {
            var end = space
            while (end > 0 && isScriptSpace(line[end - 1])) end--
            val head = if (mark.length + 1 + end <= CONTENT_LIMIT) line.substring(0, end) else null
            if (head != null && fits(head)) return head
            // When `end` is 0, this searches from -1 and finds nothing, which ends the loop.
            space = line.lastIndexOf(' ', end - 1)
        }

        var low = 0
        var high = line.length
        while (low < high) {
            // Rounding up makes `low = middle` always advance. This relies on `fits` only turning
            // false as the prefix grows.
            val middle = (low + high + 1) / 2
            if (fits(line.substring(0, middle))) low = middle else high = middle - 1
        }
        // This may be 0, leaving only the mark line, which `of` then reports as Empty.
        return line.substring(0, low)
    }

    private companion object {
        const val CONTENT_LIMIT = 6000
        const val ARGUMENTS_LIMIT = 8000
        const val CONTENT_KEY = "{\"content\":"
        const val REVISION_KEY = ",\"expectedRevision\":"
    }
}
