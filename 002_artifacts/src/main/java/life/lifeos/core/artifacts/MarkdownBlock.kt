/*
 * Models parsed markdown as a sealed tree: headings, paragraphs and list items carry inline spans,
 * quotes nest blocks, and monospace blocks keep raw lines with table and continuation flags.
 */
package life.lifeos.core.artifacts

sealed interface MarkdownBlock {
    data class Heading(val level: Int, val spans: List<MarkdownSpan>) : MarkdownBlock
    data class Paragraph(val spans: List<MarkdownSpan>) : MarkdownBlock
    data class ListItem(val marker: String, val depth: Int, val spans: List<MarkdownSpan>) : MarkdownBlock
    data class Quote(val blocks: List<MarkdownBlock>) : MarkdownBlock
    data class Monospace(val lines: List<String>, val table: Boolean = false, val continued: Boolean = false) : MarkdownBlock
    data object Rule : MarkdownBlock
}
