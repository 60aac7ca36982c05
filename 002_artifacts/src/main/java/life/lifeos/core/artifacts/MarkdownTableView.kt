package life.lifeos.core.artifacts

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SnippetShape
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.designsystem.TextStyle as LifeOsTextStyle

/**
 * A markdown pipe table: a header row with a muted wash, hairline cell rules, and per-column
 * alignment, framed as a surface. When the frame is too narrow the table scrolls sideways inside
 * it. [tag] is the test tag of the frame and the prefix of the cell tags.
 */
@Composable
fun MarkdownTableView(
    table: MarkdownTable,
    ink: Color,
    tag: String,
    modifier: Modifier = Modifier,
) {
    // Header text always uses the secondary ink, whatever ink is passed in.
    val headStyle = textStyle(LifeOsTextStyle.LabelL).copy(color = Palette.inkSecondary)
    val bodyStyle = textStyle(LifeOsTextStyle.Body).copy(color = ink)
    val columns = table.head.size

    // The column grid is kept across recompositions and rebuilt only when the column count changes.
    val grid = remember(columns) { TableGrid(table.head.size) }

    Layout(
        content = {
            // The header row comes first, then the body rows.
            val rows = listOf(table.head) + table.rows
            rows.forEachIndexed { row, cells ->
                cells.forEachIndexed { column, cell ->
                    val look = CellLook(
                        row == 0,
                        column == cells.lastIndex,
                        row == rows.lastIndex,
                    )
                    val style = if (look.head) headStyle else bodyStyle
                    // The alignment list may be shorter than a row. Columns without an entry fall
                    // back to Start.
                    val alignment = table.alignments.getOrElse(column) { MarkdownAlignment.Start }
                    TableCell(
                        text = cell,
                        style = style,
                        look = look,
                        alignment = alignment,
                        tag = tag,
                    )
                }
            }
        },
        modifier =
            modifier
                .viewportOf(grid)
                .testTag(tag)
                .clip(SnippetShape)
                .border(Spacing.hair, Palette.line, SnippetShape)
                .background(Palette.surface)
                .horizontalScroll(rememberScrollState()),
        measurePolicy = grid,
    )
}

@Composable
private fun TableCell(
    text: AnnotatedString,
    style: TextStyle,
    look: CellLook,
    alignment: MarkdownAlignment,
    tag: String,
) {
    val rule = Palette.line
    // Header cells get a muted wash; the hairlines are drawn over it.
    val shade = if (look.head) Modifier.background(Palette.surfaceMuted) else Modifier
    // Padding comes after drawBehind, so the rules and the wash cover the full cell rather than
    // only the padded text area.
    Box(
        modifier =
            shade
                .drawBehind {
                    // The last row and the last column skip their rules, so no hairline lands on
                    // top of the frame's border.
                    if (!look.bottom) bottomLine(rule)
                    if (!look.end) endLine(rule)
                }.padding(horizontal = Spacing.step2, vertical = Spacing.step1)
                // Header and body cells carry separate tags.
                .testTag(if (look.head) "$tag-head" else "$tag-cell"),
        contentAlignment = Alignment.TopStart,
    ) {
        // fillMaxWidth gives the text the whole cell width. Without it the text wraps to its own
        // width, and textAlign would have no room to act.
        BasicText(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            style = style.copy(textAlign = alignment.toTextAlign()),
        )
    }
}

/**
 * Records the incoming maximum width on [grid] as the viewport width before measuring, so the grid
 * knows the visible width even though the [horizontalScroll] inside measures unbounded.
 */
private fun Modifier.viewportOf(grid: TableGrid): Modifier =
    layout { measurable, constraints ->
        grid.viewport = constraints.maxWidth
        // Constraints pass through unchanged. The only effect is recording the viewport width,
        // which works because this modifier comes before horizontalScroll in the chain.
        val placeable = measurable.measure(constraints)
        layout(placeable.width, placeable.height) { placeable.place(0, 0) }
    }

/** The column's [MarkdownAlignment] as a [TextAlign]. */
private fun MarkdownAlignment.toTextAlign(): TextAlign =
    when (this) {
        MarkdownAlignment.Start -> TextAlign.Start

        MarkdownAlignment.Center -> TextAlign.Center

        MarkdownAlignment.End -> TextAlign.End
    }

/** A hairline across the cell bottom: the row rule. */
private fun DrawScope.bottomLine(color: Color) {
    // The stroke is centred half its width above the bottom edge so the whole hairline stays
    // inside the cell; with a 1px hair, y is height minus 0.5.
    val y = size.height - Spacing.hair.toPx() / 2
    drawLine(color, start = Offset(0f, y), end = Offset(size.width, y), strokeWidth = Spacing.hair.toPx())
}

/** A hairline down the cell end: the column rule. */
private fun DrawScope.endLine(color: Color) {
    // Same inset as the row rule: a 1px hair sits at width minus 0.5, so the stroke is not cut off
    // at the cell edge.
    val x = size.width - Spacing.hair.toPx() / 2
    drawLine(color, start = Offset(x, 0f), end = Offset(x, size.height), strokeWidth = Spacing.hair.toPx())
}
