/*
 * Turns a stored message into speakable lines: its text is parsed into blocks with stored
 * mentions, each block is flattened, blank lines are dropped, and the rest are joined with
 * newlines.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage

/** Markup arrives as structure; voice needs words with none of its marks. Code
 *  blocks and rules are left out. */
object SpokenText {
    fun of(message: RoomMessage): String =
        blocks(MessageMarkup.blocks(message.text, StoredMentions(message)))
            .filter { it.isNotBlank() }
            .joinToString("\n")

    /**
     * A single character in U+0400..U+04FF gives "ru", so "Привет hi" gives "ru"; otherwise the
     * fallback is returned unchanged.
     */
    fun language(text: String, fallback: String): String =
        if (text.any { it.code in 0x0400..0x04FF }) "ru" else fallback

    /**
     * Quotes recurse; a table yields one line per row, header first, with cells joined by comma
     * and space.
     */
    private fun blocks(blocks: List<MarkupBlock>): List<String> = blocks.flatMap { block ->
        when (block) {
            is MarkupBlock.Paragraph -> listOf(runs(block.runs))
            is MarkupBlock.Heading -> listOf(runs(block.runs))
            is MarkupBlock.Item -> listOf(runs(block.runs))
            is MarkupBlock.Quote -> blocks(block.blocks)
            is MarkupBlock.Table -> (listOf(block.header) + block.rows).map { row ->
                row.joinToString(", ") { runs(it) }
            }
            is MarkupBlock.Code -> emptyList()
            MarkupBlock.Rule -> emptyList()
        }
    }

    /**
     * Bold and italic recurse, so nested emphasis collapses to its text; links speak their label.
     */
    private fun runs(runs: List<MarkupRun>): String = runs.joinToString("") { run ->
        when (run) {
            is MarkupRun.Text -> run.text
            is MarkupRun.Bold -> runs(run.runs)
            is MarkupRun.Italic -> runs(run.runs)
            is MarkupRun.Code -> run.text
            is MarkupRun.Link -> run.label
            is MarkupRun.Handle -> run.handle
            is MarkupRun.Mention -> run.text
        }
    }
}
