package life.lifeos.core.artifacts

/** Line-oriented Markdown primitives. */
object MarkdownLines {
    /** An opening fence; a close must use the same marker with at least the same length. */
    class Fence(
        /** Character that opens the fence: '`' or '~'. */
        val marker: Char,
        /** Run length of the marker; a close must repeat at least this many characters. */
        val length: Int,
        /** Leading spaces before the fence's run. */
        val indent: Int,
    )

    /** A list item; [text] begins after the marker, with a task checkbox folded into [marker]. */
    class Item(
        /** Checkbox, bullet, or ordered marker ("1." or "1)" is rendered as "1."). */
        val marker: String,
        /** Nesting depth; 0-based, capped at 6. */
        val depth: Int,
        /** Item text as markdown; may be empty. */
        val text: String,
    )

    /**
     * A fence at the start of [line] after any run of spaces, carrying its marker, run length
     * and indent. The info string after the run may not contain backticks.
     */
    fun fence(line: String): Fence? =
        fenceRegex.matchEntire(line)
            ?.let { Fence(it.groupValues[2][0], it.groupValues[2].length, it.groupValues[1].length) }

    /** Whether [line], once trimmed, is only [fence]'s marker repeated at least its length. */
    fun closes(
        line: String,
        fence: Fence,
    ): Boolean {
        // Indent and trailing spaces are ignored; since an opening run is at least three long, a
        // blank line never closes a fence.
        val trailing = line.trim()
        return trailing.length >= fence.length && trailing.all { it == fence.marker }
    }

    /** ATX heading as (level, title), with the optional closing hash-run stripped. */
    fun heading(line: String): Pair<Int, String>? {
        val trimmed = line.trimStart(' ')
        // Four or more spaces of indent mean no heading; a tab before the hashes gives level 0 and
        // so null as well.
        if (line.length - trimmed.length > MAX_HEADING_INDENT) return null
        val level = trimmed.takeWhile { it == '#' }.length
        val rest = trimmed.substring(minOf(level, trimmed.length))
        // Seven or more hashes, or text right after them as in "#tag", is no heading; a bare "#"
        // is a level-1 heading with an empty title.
        if (level !in 1..MAX_LEVEL || (rest.isNotEmpty() && rest[0] != ' ' && rest[0] != '\t')) {
            return null
        }
        val title = rest.trim()
        val core = title.trimEnd('#')
        // Closing hashes count only after whitespace or when nothing else is left: "## Title ##"
        // gives "Title", "## C#" keeps "C#", "### ###" gives an empty title.
        val closed = core.length != title.length && (core.isEmpty() || core.last().isWhitespace())
        return level to if (closed) core.trimEnd() else title
    }

    /** A thematic break is three or more of one marker, each optionally space-separated. */
    fun isRule(line: String): Boolean = ruleRegex.matches(line)

    /** A setext underline (a run of `=` or `-`), as the heading level it forms. */
    fun setext(line: String): Int? =
        setextRegex.matchEntire(line)?.let { if (it.groupValues[1][0] == '=') 1 else 2 }

    /** Whether [line] opens a blockquote: up to three spaces of indent, then `>`. */
    fun isQuote(line: String): Boolean = quoteRegex.containsMatchIn(line)

    /** A quoted line with the quote markers stripped. */
    fun unquote(line: String): String = line.trimStart().removePrefix(">").removePrefix(" ")

    /** A list item, nested one level per two spaces of indent. */
    fun item(line: String): Item? {
        val match = itemRegex.matchEntire(line) ?: return null
        val (indent, raw, text) = match.destructured
        // Five spaces give depth 2; twenty spaces are capped at 6.
        val depth = minOf(indent.length / INDENT, MAX_DEPTH)
        val ordered = raw[0].isDigit()
        // Both "3." and "3)" become "3.", and every bullet character maps to the same bullet.
        val marker = if (ordered) raw.dropLast(1) + "." else BULLET
        val task = taskRegex.matchEntire(text)
        // A checkbox replaces the marker even on ordered items: "1. [x] done" becomes a checked
        // item with text "done".
        return if (task != null) {
            Item(if (task.groupValues[1] == " ") UNCHECKED else CHECKED, depth, task.groupValues[2])
        } else {
            Item(marker, depth, text)
        }
    }

    private const val INDENT = 2
    private const val MAX_HEADING_INDENT = 3
    private const val MAX_LEVEL = 6
    private const val MAX_DEPTH = 6
    private const val BULLET = "\u2022"
    private const val UNCHECKED = "\u2610"
    private const val CHECKED = "\u2611"

    // A run of 3+ backticks or tildes opens a block fence; the indent before it is captured.
    private val fenceRegex = Regex("^( *)(`{3,}|~{3,})([^`]*)$")

    // CommonMark thematic break: up to three spaces of indent, then 3+ of one marker, optionally spaced.
    private val ruleRegex = Regex("^ {0,3}([-*_])(?:[ \\t]*\\1){2,}[ \\t]*$")
    private val setextRegex = Regex("^ {0,3}(=+|-+)[ \\t]*$")
    private val quoteRegex = Regex("^ {0,3}>")
    /**
     * The marker must be followed by whitespace or end the line, so "-x" and "1.5" are not items;
     * a bare marker gives empty text.
     */
    private val itemRegex = Regex("^( *)([-+*]|\\d{1,9}[.)])(?:[ \\t]+(.*))?$")
    // A task checkbox must be followed by content; `[ ]` alone is literal text.
    private val taskRegex = Regex("^\\[([ xX])][ \\t]+(.*)$")
}
