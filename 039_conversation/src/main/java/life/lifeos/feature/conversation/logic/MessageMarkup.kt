package life.lifeos.feature.conversation.logic

import life.lifeos.core.artifacts.MarkdownDocument
import life.lifeos.core.artifacts.MarkdownOutline

/**
 * Turns a message body into view blocks, working from [MarkdownDocument]'s outline.
 * Code keeps every line, a table keeps every row and every cell's inline runs, and a quote's
 * contents go through [joined] again, so quote blocks nest.
 */
object MessageMarkup {

    /**
     * The outline as view blocks, with each textual region run through [MessageInline]
     * against [stored]. Pure in its inputs: the same text against the same mentions gives
     * the same blocks.
     */
    fun blocks(text: String, stored: StoredMentions = StoredMentions.none): List<MarkupBlock> =
        joined(MarkdownDocument.outline(text), stored)

    /**
     * Outline → view, with one step that is not 1:1: a monospace region that **continues**
     * the previous fence is folded into the code block before it, so it shows as one block.
     * Everything else maps straight across through [block].
     */
    private fun joined(
        outline: List<MarkdownOutline>,
        stored: StoredMentions,
    ): List<MarkupBlock> {
        val out = mutableListOf<MarkupBlock>()
        for (block in outline) {
            // Only the continuing region's lines are appended to the previous code block.
            val continued = (block as? MarkdownOutline.Monospace)?.takeIf { it.continued }
            // This looks at the output, not the outline, so a dropped empty paragraph between a
            // fence and its continuation does not stop the two from merging.
            val previous = out.lastOrNull()
            // A continued region with no code block before it (first in the outline, or after a
            // non-code block) falls through to the else branch and becomes its own code block.
            if (continued != null && previous is MarkupBlock.Code) {
                // The code block is replaced rather than appended. For example, "a\nb" followed by
                // continued lines ["c"] gives "a\nb\nc".
                out[out.lastIndex] =
                    MarkupBlock.Code(previous.code + "\n" + continued.lines.joinToString("\n"))
            } else {
                // Empty paragraphs and quotes come back null and are skipped, so they add no
                // block.
                out += block(block, stored) ?: continue
            }
        }
        return out
    }

    /** `null` for an empty paragraph or an empty quote — regions with nothing to show. */
    private fun block(block: MarkdownOutline, stored: StoredMentions): MarkupBlock? = when (block) {
        MarkdownOutline.Rule -> MarkupBlock.Rule

        is MarkdownOutline.Paragraph ->
            MessageInline.runs(block.text, stored).takeIf { it.isNotEmpty() }?.let(MarkupBlock::Paragraph)

        is MarkdownOutline.Heading -> MarkupBlock.Heading(block.level, MessageInline.runs(block.text, stored))

        is MarkdownOutline.ListItem ->
            MarkupBlock.Item(block.marker, block.depth, MessageInline.runs(block.text, stored))

        is MarkdownOutline.Quote -> joined(block.blocks, stored)
            .takeIf { it.isNotEmpty() }?.let(MarkupBlock::Quote)

        is MarkdownOutline.Monospace -> MarkupBlock.Code(block.lines.joinToString("\n"))

        is MarkdownOutline.Table -> MarkupBlock.Table(
            header = block.header.map { MessageInline.runs(it, stored) },
            alignments = block.alignments,
            rows = block.rows.map { row -> row.map { MessageInline.runs(it, stored) } },
        )
    }
}
