/*
 * Models the block structure of one markdown document before inline formatting is parsed. Each
 * variant keeps its raw text, and a Quote nests further blocks so quotes can contain any variant,
 * including other quotes.
 */
package life.lifeos.core.artifacts

/** A parsed-but-not-yet-styled tree of one markdown document's block structure. */

sealed interface MarkdownOutline {
    data class Heading(val level: Int, val text: String) : MarkdownOutline
    data class Paragraph(val text: String) : MarkdownOutline
    data class ListItem(val marker: String, val depth: Int, val text: String) : MarkdownOutline
    data class Quote(val blocks: List<MarkdownOutline>) : MarkdownOutline
    /**
     * The table and continued flags default to false. Only the Table conversion sets table to true
     * and takes continued from each formatted chunk.
     */
    data class Monospace(val lines: List<String>, val table: Boolean = false, val continued: Boolean = false) :
        MarkdownOutline

    data class Table(val header: List<String>, val alignments: List<MarkdownAlignment>, val rows: List<List<String>>) :
        MarkdownOutline

    data object Rule : MarkdownOutline
}
