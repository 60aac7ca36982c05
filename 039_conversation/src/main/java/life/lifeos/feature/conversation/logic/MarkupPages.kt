/*
 * Splits a list of markup blocks into pages whose summed weight, roughly a character count, stays
 * within a limit. `of` first has `pieces` break each block into smaller blocks: it recurses into
 * quotes, splits inline runs through `runPieces` and `textPieces`, splits code by lines through
 * `codePieces`, and splits tables by rows. `of` then packs those pieces greedily into pages. The
 * `weight` overloads set every size decision, and `safeEnd` keeps surrogate pairs whole when text
 * is cut.
 */
package life.lifeos.feature.conversation.logic

object MarkupPages {
    /**
     * Default page budget, in the same units that `weight` returns.
     */
    const val MAX_CHARS = 12_000

    /**
     * Greedy packing works like this: with maxChars 10 and piece weights 4, 5 and 3, the result is
     * [4, 5] and then [3]. An empty input returns an empty list.
     */
    fun of(blocks: List<MarkupBlock>, maxChars: Int = MAX_CHARS): List<List<MarkupBlock>> {
        val out = mutableListOf<List<MarkupBlock>>()
        var cur = mutableListOf<MarkupBlock>(); var w = 0
        blocks.flatMap { pieces(it, maxChars) }.forEach { b ->
            val bw = weight(b)
            // The isNotEmpty check means a piece heavier than the budget still gets a page of its
            // own, so pieces are never dropped and no page is empty.
            if (cur.isNotEmpty() && w + bw > maxChars) { out += cur.toList(); cur = mutableListOf(); w = 0 }
            cur.add(b); w += bw
        }
        if (cur.isNotEmpty()) out += cur.toList()
        return out
    }

    private fun pieces(block: MarkupBlock, max: Int): List<MarkupBlock> = when (block) {
        is MarkupBlock.Paragraph -> runPieces(block.runs, max).map { MarkupBlock.Paragraph(it) }
        is MarkupBlock.Heading -> runPieces(block.runs, max).map { MarkupBlock.Heading(block.level, it) }
        is MarkupBlock.Item -> {
            // Item weight counts the marker plus one separator, so the runs get what is left; with
            // max 10 and marker "-", the width is 8. Only the first piece keeps the marker.
            val width = (max - block.marker.length - 1).coerceAtLeast(1)
            runPieces(block.runs, width).mapIndexed { i, runs -> MarkupBlock.Item(if (i == 0) block.marker else "", block.depth, runs) }
        }
        is MarkupBlock.Quote -> {
            // This is the same greedy packing as `of`, run on the quote's inner pieces, so each
            // emitted Quote holds one group.
            val out = mutableListOf<List<MarkupBlock>>(); var cur = mutableListOf<MarkupBlock>(); var w = 0
            block.blocks.flatMap { pieces(it, max) }.forEach { b ->
                val bw = weight(b)
                if (cur.isNotEmpty() && w + bw > max) { out += cur.toList(); cur = mutableListOf(); w = 0 }
                cur.add(b); w += bw
            }
            if (cur.isNotEmpty()) out += cur.toList()
            out.map { MarkupBlock.Quote(it) }
        }
        is MarkupBlock.Code -> codePieces(block.code, max).map { MarkupBlock.Code(it) }
        is MarkupBlock.Table -> {
            val headW = block.header.sumOf { weight(it) }
            // A table with no rows gives 0 here, so only the header width can force the fallback.
            val rowMax = block.rows.maxOfOrNull { r -> r.sumOf { weight(it) } } ?: 0
            // A header or row wider than a page can't be split as a table, so it falls back to plain code text.
            if (headW > max || rowMax > max) {
                codePieces(tableText(block), max).map { MarkupBlock.Code(it) }
            } else {
                // Every page repeats the header, so its weight counts against each page.
                val out = mutableListOf<List<List<List<MarkupRun>>>>(); var cur = mutableListOf<List<List<MarkupRun>>>(); var w = headW
                block.rows.forEach { row ->
                    val rw = row.sumOf { weight(it) }
                    if (cur.isNotEmpty() && w + rw > max) { out += cur.toList(); cur = mutableListOf(); w = headW }
                    cur.add(row); w += rw
                }
                if (cur.isNotEmpty()) out += cur.toList()
                // A table with no rows is returned unchanged instead of vanishing.
                if (out.isEmpty()) listOf(block) else out.map { MarkupBlock.Table(block.header, block.alignments, it) }
            }
        }
        MarkupBlock.Rule -> listOf(block)
    }

    private fun runPieces(runs: List<MarkupRun>, max: Int): List<List<MarkupRun>> {
        // Runs that already fit are returned as one group without splitting.
        if (weight(runs) <= max) return listOf(runs)
        val out = mutableListOf<List<MarkupRun>>(); var cur = mutableListOf<MarkupRun>(); var w = 0
        // Each run is split on its own, and the resulting runs are then regrouped greedily into
        // lists. Each list becomes the runs of one new block.
        runs.flatMap { runPieces(it, max) }.forEach { r ->
            val rw = weight(r)
            if (cur.isNotEmpty() && w + rw > max) { out += cur.toList(); cur = mutableListOf(); w = 0 }
            cur.add(r); w += rw
        }
        if (cur.isNotEmpty()) out += cur.toList()
        return out
    }

    private fun runPieces(run: MarkupRun, max: Int): List<MarkupRun> = when (run) {
        is MarkupRun.Text -> textPieces(run.text, max).map { MarkupRun.Text(it) }
        is MarkupRun.Code -> textPieces(run.text, max).map { MarkupRun.Code(it) }
        is MarkupRun.Bold -> runPieces(run.runs, max).map { MarkupRun.Bold(it) }
        is MarkupRun.Italic -> runPieces(run.runs, max).map { MarkupRun.Italic(it) }
        is MarkupRun.Link -> if (run.label.length <= max) listOf(run) else run.label.chunked(max).map { MarkupRun.Link(it, run.url) }
        is MarkupRun.Handle -> {
            // The "@" prefix matches the extra 1 that `weight` adds for a handle.
            val label = "@${run.handle}"
            val pieces = textPieces(label, max)
            // A handle that has to be split is degraded to plain text pieces.
            if (pieces.size == 1) listOf(run) else pieces.map { MarkupRun.Text(it) }
        }
        is MarkupRun.Mention -> if (run.text.length <= max) listOf(run) else textPieces(run.text, max).map { MarkupRun.Text(it) }
    }

    private fun textPieces(text: String, max: Int): List<String> {
        // For example, with max 10 the text "abcdefg hij klm" becomes "abcdefg " and "hij klm",
        // because the space at index 7 lies past start + 5.
        if (text.length <= max) return listOf(text)
        val width = max.coerceAtLeast(1)
        return buildList {
            var start = 0
            while (start < text.length) {
                var end = safeEnd(text, minOf(start + width, text.length))
                // If `safeEnd` stepped back onto `start`, the code falls back to the hard cut so
                // the loop always advances.
                if (end <= start) end = minOf(start + width, text.length)
                if (end < text.length) {
                    // Prefer breaking after a space or newline, if one lies in the second half of the piece.
                    val space = maxOf(text.lastIndexOf(' ', end), text.lastIndexOf('\n', end))
                    if (space > start + width / 2) end = safeEnd(text, space + 1)
                }
                add(text.substring(start, end))
                start = end
            }
        }
    }

    /**
     * Lines are rejoined with newlines, and each newline counts 1 toward the width. This matches
     * `Code` weight, which is the string length.
     */
    private fun codePieces(code: String, max: Int): List<String> {
        if (code.length <= max) return listOf(code)
        val width = max.coerceAtLeast(1)
        val out = mutableListOf<String>(); var sb = StringBuilder()
        fun append(piece: String) {
            val sep = if (sb.isEmpty()) 0 else 1
            // With width 10, a buffer "abcd" and a piece "efghi", the check is 4 + 1 + 5 = 10,
            // which is not above 10, so the piece joins the buffer as "abcd\nefghi".
            if (sb.isNotEmpty() && sb.length + sep + piece.length > width) { out += sb.toString(); sb = StringBuilder() }
            if (sb.isNotEmpty()) sb.append('\n')
            sb.append(piece)
        }
        // Splitting keeps empty lines, so blank lines survive as empty pieces.
        code.split("\n").forEach { line ->
            chunked(line, width).forEach(::append)
        }
        if (sb.isNotEmpty()) out += sb.toString()
        return out
    }

    /**
     * Unlike `textPieces`, this always cuts at the full width and does not look for spaces.
     */
    private fun chunked(line: String, max: Int): List<String> {
        if (line.length <= max) return listOf(line)
        return buildList {
            var start = 0
            while (start < line.length) {
                var end = safeEnd(line, minOf(start + max, line.length))
                if (end <= start) end = minOf(start + max, line.length)
                add(line.substring(start, end))
                start = end
            }
        }
    }

    /**
     * The header and rows are flattened to one line each, with cells joined by " | ", for the
     * code-text fallback.
     */
    private fun tableText(table: MarkupBlock.Table): String =
        listOf(table.header).plus(table.rows).joinToString("\n") { row ->
            row.joinToString(" | ") { runs -> runs.joinToString("") { it.text() } }
        }

    private fun List<MarkupRun>.text(): String = joinToString("") { it.text() }
    /**
     * This gives the visible text of a run with formatting dropped; a handle gains its "@".
     */
    private fun MarkupRun.text(): String = when (this) {
        is MarkupRun.Text -> text
        is MarkupRun.Bold -> runs.text()
        is MarkupRun.Italic -> runs.text()
        is MarkupRun.Code -> text
        is MarkupRun.Link -> label
        is MarkupRun.Handle -> "@$handle"
        is MarkupRun.Mention -> text
    }

    // Steps back one char so a surrogate pair isn't cut in half.
    private fun safeEnd(text: String, end: Int): Int =
        if (end in 1 until text.length && text[end - 1].isHighSurrogate() && text[end].isLowSurrogate()) end - 1 else end

    /**
     * A block's weight is its visible characters plus list markers and separators; a rule counts
     * as 1.
     */
    private fun weight(block: MarkupBlock): Int = when (block) {
        is MarkupBlock.Paragraph -> weight(block.runs)
        is MarkupBlock.Heading -> weight(block.runs)
        is MarkupBlock.Item -> block.marker.length + 1 + weight(block.runs)
        is MarkupBlock.Quote -> block.blocks.sumOf { weight(it) }
        is MarkupBlock.Code -> block.code.length
        is MarkupBlock.Table -> block.header.sumOf { weight(it) } + block.rows.sumOf { row -> row.sumOf { weight(it) } }
        MarkupBlock.Rule -> 1
    }

    private fun weight(runs: List<MarkupRun>): Int = runs.sumOf { weight(it) }

    /**
     * Bold and Italic add nothing beyond their inner runs, and a link counts only its label, not
     * its url.
     */
    private fun weight(run: MarkupRun): Int = when (run) {
        is MarkupRun.Text -> run.text.length
        is MarkupRun.Link -> run.label.length
        is MarkupRun.Handle -> run.handle.length + 1
        is MarkupRun.Mention -> run.text.length
        is MarkupRun.Code -> run.text.length
        is MarkupRun.Bold -> weight(run.runs)
        is MarkupRun.Italic -> weight(run.runs)
    }
}
