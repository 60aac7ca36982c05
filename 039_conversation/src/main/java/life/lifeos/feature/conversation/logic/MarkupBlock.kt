package life.lifeos.feature.conversation.logic

import life.lifeos.core.artifacts.MarkdownAlignment

/**
 * One renderable block in the markup subset.
 */
sealed interface MarkupBlock {

    /** A paragraph of inline runs. */
    data class Paragraph(val runs: List<MarkupRun>) : MarkupBlock

    /** Heading with its [level] and inline runs. */
    data class Heading(val level: Int, val runs: List<MarkupRun>) : MarkupBlock

    /**
     * One visual row of a list. `depth` is the nesting level; `marker` is the
     * literal bullet or number label.
     */
    data class Item(val marker: String, val depth: Int, val runs: List<MarkupRun>) : MarkupBlock

    /** `>`-quoted content, held as nested blocks. */
    data class Quote(val blocks: List<MarkupBlock>) : MarkupBlock

    /** Fenced code, verbatim. */
    data class Code(val code: String) : MarkupBlock

    /**
     * Pipe table. Cells are inline runs; [alignments] holds one alignment per
     * column.
     */
    data class Table(
        val header: List<List<MarkupRun>>,
        val alignments: List<MarkdownAlignment>,
        val rows: List<List<List<MarkupRun>>>,
    ) : MarkupBlock

    /** Horizontal rule. */
    data object Rule : MarkupBlock
}
