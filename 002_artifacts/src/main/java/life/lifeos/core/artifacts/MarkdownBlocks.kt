/*
 * Turns markdown lines into a flat list of MarkdownOutline blocks. parse loops over the lines, and
 * block picks one construct for each starting line. It calls a helper that appends to the shared
 * blocks list and returns the next unread index. Quotes are parsed again by a fresh instance one
 * level deeper.
 */
package life.lifeos.core.artifacts

internal class MarkdownBlocks(private val depth: Int) {
    private companion object {
        const val MAX_QUOTE_DEPTH = 4
    }

    /**
     * This list accumulates across calls, so calling parse again on the same instance also returns
     * the earlier blocks.
     */
    private val blocks = mutableListOf<MarkdownOutline>()

    fun parse(lines: List<String>): List<MarkdownOutline> {
        var index = 0
        // Each helper returns the next unread index, which drives this loop.
        while (index < lines.size) index = block(lines, index)
        return blocks
    }

    // Parses one block starting at index and returns the index of the next unread line.
    private fun block(lines: List<String>, index: Int): Int {
        val line = lines[index]
        if (line.isBlank()) return index + 1
        MarkdownLines.fence(line)?.let { return fenced(lines, index, it) }
        if (MarkdownLines.isRule(line)) return single(MarkdownOutline.Rule, index)
        MarkdownLines.heading(line)?.let { (level, title) -> return single(MarkdownOutline.Heading(level, title), index) }
        if (MarkdownLines.isQuote(line)) return quote(lines, index)
        // Tables are tried before list items and paragraphs, so their rows are not read as either.
        MarkdownTables.take(lines, index)?.let { (table, next) -> return table(table, next) }
        MarkdownLines.item(line)?.let { return item(lines, index, it) }
        return paragraph(lines, index)
    }

    private fun single(block: MarkdownOutline, index: Int): Int {
        blocks += block
        return index + 1
    }

    private fun table(table: MarkdownOutline.Table, next: Int): Int {
        blocks += table
        return next
    }

    private fun fenced(lines: List<String>, start: Int, fence: MarkdownLines.Fence): Int {
        var end = start + 1
        while (end < lines.size && !MarkdownLines.closes(lines[end], fence)) end++
        val code = lines.subList(start + 1, end).map { removeIndent(it, fence.indent) }
        MarkdownChunks.of(code).forEach { (chunk, continued) ->
            blocks += MarkdownOutline.Monospace(chunk, continued = continued)
        }
        // minOf keeps the return value at lines.size when no closing line exists.
        return minOf(end + 1, lines.size)
    }

    // Nested quotes beyond the depth limit are flattened into a plain paragraph.
    private fun quote(lines: List<String>, start: Int): Int {
        var end = start
        val inner = mutableListOf<String>()
        while (end < lines.size && MarkdownLines.isQuote(lines[end])) inner += MarkdownLines.unquote(lines[end++])
        // A parser at depth 3 still nests its quote. The child at depth 4 flattens its quote into
        // trimmed, newline-joined text.
        blocks += if (depth < MAX_QUOTE_DEPTH) MarkdownOutline.Quote(MarkdownBlocks(depth + 1).parse(inner)) else MarkdownOutline.Paragraph(inner.joinToString("\n") { it.trim() })
        return end
    }

    private fun item(lines: List<String>, start: Int, item: MarkdownLines.Item): Int {
        val text = mutableListOf(item.text)
        var end = start + 1
        // Continuation lines are trimmed and joined with newlines. A blank line or any new block
        // ends the item.
        while (end < lines.size && continues(lines[end])) text += lines[end++].trim()
        blocks += MarkdownOutline.ListItem(item.marker, item.depth, text.joinToString("\n"))
        return end
    }

    private fun paragraph(lines: List<String>, start: Int): Int {
        val text = mutableListOf(lines[start].trim())
        var end = start + 1
        while (end < lines.size) {
            // This is checked before continues, so an underline after the collected lines turns
            // them into a heading, and the underline is consumed.
            MarkdownLines.setext(lines[end])?.let { level ->
                blocks += MarkdownOutline.Heading(level, text.joinToString("\n"))
                return end + 1
            }
            if (!continues(lines[end])) break
            text += lines[end++].trim()
        }
        blocks += MarkdownOutline.Paragraph(text.joinToString("\n"))
        return end
    }

    // A line continues the current paragraph or item unless it is blank or starts another block.
    private fun continues(line: String): Boolean =
        line.isNotBlank() && MarkdownLines.fence(line) == null && !MarkdownLines.isRule(line) &&
            MarkdownLines.heading(line) == null && !MarkdownLines.isQuote(line) && MarkdownLines.item(line) == null

    // Strips up to count leading spaces.
    private fun removeIndent(line: String, count: Int): String {
        val leading = line.takeWhile { it == ' ' }
        // With count 4, six leading spaces leave two, and two leading spaces are removed entirely.
        // A non-space character stops the strip.
        return line.substring(minOf(count, leading.length))
    }
}
