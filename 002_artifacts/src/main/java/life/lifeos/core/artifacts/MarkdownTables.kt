package life.lifeos.core.artifacts

/**
 * Pipe-table parsing and canonical layout.
 *
 * Only the GitHub-Flavoured block is recognised: a delimiter row of dashes
 * (optionally aligned with colons), a header above it, then contiguous
 * `|`-bearing rows.
 */
internal object MarkdownTables {

    /**
     * A delimiter row: at most three leading spaces, then groups of dashes,
     * each optionally flanked by colons and separated by pipes. Dashes only,
     * never `=`.
     */
    private val delimiter =
        Regex("""^ {0,3}\|?[ \t]*:?-+:?[ \t]*(?:\|[ \t]*:?-+:?[ \t]*)*\|?[ \t]*$""")

    /** The narrowest column [format] lays out. */
    private const val MIN_WIDTH = 3

    /**
     * Take a table starting at [start], or null when the lines there are not one.
     * Returns the block and the index of the first line after it.
     */
    fun take(lines: List<String>, start: Int): Pair<MarkdownOutline.Table, Int>? {
        val header = lines[start]
        val second = lines.getOrNull(start + 1) ?: return null
        if (!delimiter.matches(second)) return null
        // Without a pipe in either the header or the delimiter row this is not a table.
        if ('|' !in header && '|' !in second) return null

        val head = cells(header)
        val marks = cells(second)
        // Header and delimiter must have the same number of cells, or the lines are not a table.
        if (head.size != marks.size) return null

        var end = start + 2
        // Body rows run until a blank line or a line without a pipe; end is exclusive and is
        // returned as the next index to read.
        while (end < lines.size && lines[end].isNotBlank() && '|' in lines[end]) end++
        val rows = lines.subList(start + 2, end).map { line ->
            val row = cells(line)
            // A missing cell renders empty, an extra cell is dropped.
            head.indices.map { row.getOrElse(it) { "" } }
        }

        val alignments = marks.map(::alignment)
        return MarkdownOutline.Table(head, alignments, rows) to end
    }

    private fun alignment(mark: String): MarkdownAlignment =
        when {
            // ":-:" is centred, "-:" end-aligned, and ":-" or "-" start-aligned.
            mark.startsWith(':') && mark.endsWith(':') -> MarkdownAlignment.Center
            mark.endsWith(':') -> MarkdownAlignment.End
            else -> MarkdownAlignment.Start
        }

    /**
     * Split a row into cell texts — `\|` is a literal pipe inside a cell, and
     * each cell is trimmed. A leading or trailing pipe is optional; the empty
     * cell it would produce is dropped.
     */
    fun cells(line: String): List<String> {
        val out = mutableListOf<String>()
        val current = StringBuilder()
        // Whitespace around the whole row is ignored.
        val body = line.trim()
        var i = 0
        while (i < body.length) {
            val ch = body[i]
            val next = body.getOrNull(i + 1)
            when {
                ch == '\\' && next == '|' -> {
                    // An escaped pipe becomes a plain pipe in the cell.
                    current.append('|')
                    // Skips the pipe as well, so it does not also close the cell.
                    i++
                }
                ch == '|' -> {
                    out += current.toString().trim()
                    current.clear()
                }
                else -> current.append(ch)
            }
            i++
        }
        out += current.toString().trim()

        // A leading or trailing pipe is optional. An escaped trailing one is not one.
        if (body.startsWith("|")) out.removeAt(0)
        // The final segment is always added, so a trailing pipe leaves an empty last cell; "| a |
        // b |" splits to ["", "a", "b", ""] before both ends are dropped.
        if (body.endsWith("|") && !body.endsWith("\\|") && out.isNotEmpty()) {
            out.removeAt(out.lastIndex)
        }
        return out
    }

    /**
     * The table laid out in canonical form: every column padded to its widest
     * cell, measured in code points, and at least [MIN_WIDTH] wide.
     */
    fun format(table: MarkdownOutline.Table): List<String> {
        val columns = table.header.size
        // A row with a missing cell, or an extra one, is still aligned into the
        // columns the header declares.
        val canonical = buildList {
            add(table.header)
            table.rows.forEach { row -> add(List(columns) { row.getOrElse(it) { "" } }) }
        }
        // A header "a" over a cell "héllo" gives width 5, while a column of one-letter cells still
        // gets 3.
        val widths = List(columns) { column ->
            canonical.maxOf { row -> row[column].codePointCount(0, row[column].length) }
                .coerceAtLeast(MIN_WIDTH)
        }

        fun row(line: List<String>): String =
            line.mapIndexed { column, cell ->
                cell.padEndCodePoints(widths[column])
            }.joinToString(prefix = "| ", separator = " | ", postfix = " |")

        // One extra dash on each side covers the spaces padding every cell, so with width 3 both
        // "| abc |" and "|-----|" are seven characters.
        val separator =
            widths.joinToString(prefix = "|-", separator = "-|-", postfix = "-|") { "-".repeat(it) }
        return listOf(row(canonical.first()), separator) + canonical.drop(1).map(::row)
    }

    private fun String.padEndCodePoints(width: Int): String {
        val pad = maxOf(0, width - codePointCount(0, length))
        return this + " ".repeat(pad)
    }
}
