/*
 * Renders a parsed markup table by turning each header and body cell into a styled annotated
 * string and handing these, with the column alignments, to the shared table view.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import life.lifeos.core.artifacts.MarkdownTable
import life.lifeos.core.artifacts.MarkdownTableView
import life.lifeos.feature.conversation.logic.MarkupBlock

/** Builds styled table cells and renders them with [MarkdownTableView]. */
@Composable
fun MarkupTableView(table: MarkupBlock.Table, colors: MarkupColors, modifier: Modifier = Modifier) {
    // Keyed on table and colors, so cells are rebuilt only when one of them changes.
    val value = remember(table, colors) {
        MarkdownTable(
            head = table.header.map { MarkupText.annotated(it, colors) },
            rows = table.rows.map { row -> row.map { MarkupText.annotated(it, colors) } },
            alignments = table.alignments,
        )
    }
    MarkdownTableView(value, colors.ink, "message-table", modifier)
}
