/*
 * Draws a data table whose column widths are measured from the content, fitted to the available
 * width, and shared by a pinned header row and lazily composed body rows. The whole table scrolls
 * sideways inside a clipped box, and a fade appears on each side that still has content to scroll
 * to. Each body cell measures its own text against the room its frame leaves and wraps itself in a
 * tooltip only when the text would be cut off. A cell's tone picks both its text style and its
 * colour, and columns flagged for figures switch to tabular digits.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

/**
 * A fixed key for the sticky header item, which keeps it apart from the body rows, which are keyed
 * by their default position.
 */
private const val HEADER_KEY = "data-table-header"

@Composable
public fun DataTable(
    columns: List<DataColumn>,
    rows: List<List<DataCell>>,
    modifier: Modifier = Modifier,
) {
    // The first column's inset grows with the larger type scale: step4 at Base, step5 otherwise.
    // The same value is used for width measurement and for the cell insets below.
    val edge = if (LifeOSTheme.typeScale == TypeScale.Base) Spacing.step4 else Spacing.step5
    val natural = rememberNaturalWidths(columns, rows, edge)
    BoxWithConstraints(modifier.clipToBounds()) {
        // Widths are refit only when the natural widths or the box's maxWidth change. The header
        // and every body row index into this one list, so their columns line up.
        val widths = remember(natural, maxWidth) { TableColumns.fit(natural, maxWidth) }
        val sideways = rememberScrollState()
        // The edge fades blur what the scrolling table draws into this backdrop.
        val backdrop = rememberBackdrop()
        // The header is a sticky item of the lazy column, so it stays pinned while the rows scroll.
        Box(
            Modifier
                .fillMaxSize()
                .horizontalScroll(sideways)
                .backdropSource(backdrop)
                .testTag("data-table-scroll"),
            contentAlignment = Alignment.TopStart,
        ) {
            // The list is sized to the summed column widths. Inside the horizontal scroll, this
            // fixed width decides whether there is anything to scroll sideways.
            LazyColumn(
                Modifier
                    .width(TableColumns.total(widths))
                    .fillMaxHeight()
                    .testTag("data-table-rows"),
            ) {
                stickyHeader(key = HEADER_KEY) {
                    TableRow(Modifier.background(Palette.surface)) {
                        // The header walks columns but reads widths[index], so widths must hold at
                        // least one entry per column.
                        columns.forEachIndexed { index, column ->
                            HeaderCell(column, CellFrame(widths[index], tableCellInset(index, edge)))
                        }
                    }
                }
                items(rows.size) { row ->
                    TableRow {
                        // Body rows walk widths rather than the row's own cells. A short row is
                        // padded with EMPTY_CELL, and cells beyond the width count are never
                        // drawn.
                        widths.forEachIndexed { index, width ->
                            val cell = rows[row].getOrNull(index) ?: EMPTY_CELL
                            BodyCell(cell, columns[index], CellFrame(width, tableCellInset(index, edge)))
                        }
                    }
                }
            }
        }
        // At the start of the scroll only the right fade can show, and neither shows when the
        // table fits its box.
        if (sideways.canScrollBackward) {
            EdgeFade(FadeEdge.Left, Spacing.step4, backdrop, Modifier.align(Alignment.CenterStart), Palette.surface)
        }
        if (sideways.canScrollForward) {
            EdgeFade(
                FadeEdge.Right,
                Spacing.step4,
                backdrop,
                Modifier.align(Alignment.CenterEnd).testTag("data-table-edge-fade"),
                Palette.surface,
            )
        }
    }
}

/**
 * How far each cell is indented from its column's left edge: the first column by
 * [edge], every other one by [Spacing.step2].
 */
public fun tableCellInset(index: Int, edge: Dp): Dp =
    if (index == 0) edge else Spacing.step2

/**
 * One row of cells, followed by a hairline.
 */
@Composable
private fun TableRow(
    modifier: Modifier = Modifier,
    cells: @Composable RowScope.() -> Unit,
) {
    // The hairline sits below the fixed-height row, so each row's full height is tableRowHeight
    // plus the hairline.
    Column(modifier) {
        Row(
            Modifier.height(Metrics.tableRowHeight),
            verticalAlignment = Alignment.CenterVertically,
            content = cells,
        )
        Hairline()
    }
}

@Composable
private fun HeaderCell(
    column: DataColumn,
    frame: CellFrame,
) {
    CellBox(frame, column.align) {
        val rich = column.rich
        // A plain title goes through LifeOSText. A rich title needs BasicText to keep its spans,
        // with the heading style and colour applied by hand.
        if (rich == null) {
            LifeOSText(
                column.title,
                TextStyle.Heading,
                color = Palette.inkSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.semantics { heading() },
            )
        } else {
            BasicText(
                text = rich,
                style = textStyle(TextStyle.Heading).copy(color = Palette.inkSecondary),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.semantics { heading() },
            )
        }
    }
}

/**
 * A column's title as AnnotatedString: its rich markup if set, otherwise its plain title.
 */
public val DataColumn.line: AnnotatedString
    get() = rich ?: AnnotatedString(title)

@Composable
private fun BodyCell(
    cell: DataCell,
    column: DataColumn,
    frame: CellFrame,
) {
    val style = tableCellStyle(cell.tone)
    // Built once so the tooltip and plain branches draw identical text.
    val line = @Composable { CellText(cell, style, column.figures) }
    CellBox(frame, column.align) {
        // The tooltip attaches only to a value that overflowed its cell.
        if (cellOverflows(cell.line, textStyle(style).figured(column.figures), frame)) {
            // The tooltip shows the plain text even when the cell draws rich markup.
            TooltipArea(text = cell.text, placement = TooltipPlacement.Below, content = line)
        } else {
            line()
        }
    }
}

@Composable
private fun CellText(
    cell: DataCell,
    style: TextStyle,
    figures: Boolean,
) {
    val rich = cell.rich
    // Only plain text without tabular figures can use LifeOSText. Rich spans or the figured style
    // need BasicText with a raw Compose TextStyle.
    if (rich == null && !figures) {
        LifeOSText(cell.text, style, color = cellColor(cell.tone), maxLines = 1, overflow = TextOverflow.Ellipsis)
        return
    }
    BasicText(
        text = cell.line,
        style = textStyle(style).figured(figures).copy(color = cellColor(cell.tone)),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun cellOverflows(text: AnnotatedString, style: androidx.compose.ui.text.TextStyle, frame: CellFrame): Boolean {
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Usable width mirrors CellBox's padding: the frame width less the start inset and the step2
    // end padding. For example, a 120dp frame with a 16dp inset leaves 104dp minus step2, rounded
    // to pixels.
    val room = with(density) { (frame.width - frame.start - Spacing.step2).roundToPx() }
    return remember(text, style, room) {
        // The text is measured on one unwrapped line, so its width is its full natural width.
        // Anything wider than room is what the ellipsis would cut. The result is cached per text,
        // style and room.
        measurer.measure(text, style, softWrap = false, maxLines = 1).size.width > room
    }
}

/**
 * The text a cell draws — its [DataCell.rich] markup when it carries any, its
 * [DataCell.text] when it does not.
 *
 * The overflow check measures this; the tooltip is given the plain [DataCell.text].
 */
public val DataCell.line: AnnotatedString
    get() = rich ?: AnnotatedString(text)

/** Applies [tabularFigures] only when [figures] is set. */
public fun androidx.compose.ui.text.TextStyle.figured(figures: Boolean): androidx.compose.ui.text.TextStyle =
    if (figures) tabularFigures() else this

/** Positions a cell's content inside its frame, honouring the column's horizontal alignment. */
@Composable
private fun CellBox(
    frame: CellFrame,
    align: TextAlign,
    content: @Composable () -> Unit,
) {
    val place = when {
        // End and Right both pin content to the end. Start, Left, Justify and any other value fall
        // through to the start.
        align == TextAlign.End || align == TextAlign.Right -> Alignment.CenterEnd
        align == TextAlign.Center -> Alignment.Center
        else -> Alignment.CenterStart
    }
    // The end padding here must stay equal to the step2 that cellOverflows subtracts, or tooltips
    // will appear on the wrong cells.
    Box(
        Modifier
            .width(frame.width)
            .fillMaxHeight()
            .padding(start = frame.start, end = Spacing.step2),
        contentAlignment = place,
    ) { content() }
}

/** A [CellTone.Plain] value uses [TextStyle.Body]; every other tone uses [TextStyle.LabelXl]. */
public fun tableCellStyle(tone: CellTone): TextStyle =
    if (tone == CellTone.Plain) TextStyle.Body else TextStyle.LabelXl

// The colour a cell's tone draws in.
@Composable
@ReadOnlyComposable
private fun cellColor(tone: CellTone): Color =
    when (tone) {
        // Status draws in the same ink as Plain, but tableCellStyle still gives it LabelXl instead
        // of Body.
        CellTone.Plain, CellTone.Status -> Palette.ink
        CellTone.Success -> Palette.success
        CellTone.Danger -> Palette.danger
        CellTone.Muted -> Palette.inkMuted
    }

/**
 * Fills the positions a row has no cell for. It is drawn in the Plain tone by default, unless
 * DataCell's defaults say otherwise.
 */
private val EMPTY_CELL = DataCell("")
