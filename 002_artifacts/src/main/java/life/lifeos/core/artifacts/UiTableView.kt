/*
 * Renders a table node as a compact preview grid, with a full-screen viewer for the whole table.
 * Column and row strings are read from the node, each row is padded or trimmed to the column
 * count, and every cell is turned into inline annotated text with one alignment per column. The
 * first VISIBLE rows go to a custom Layout that scrolls sideways and snaps its fling through
 * ColumnSnap. A shared UiTableFrame is given the viewport width during measuring and is read when
 * the head ground and row lines are drawn. A saveable flag decides whether the viewer dialog is
 * composed.
 */
package life.lifeos.core.artifacts

import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.window.Dialog

import life.lifeos.core.contracts.UiNode
import life.lifeos.core.designsystem.Backdrop
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.DataCell
import life.lifeos.core.designsystem.DataColumn
import life.lifeos.core.designsystem.DataTable
import life.lifeos.core.designsystem.EdgeFade
import life.lifeos.core.designsystem.FadeEdge
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.LocalGroundFill
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.designsystem.tabularFigures
import life.lifeos.core.designsystem.rememberBackdrop
import life.lifeos.core.designsystem.backdropSource
import life.lifeos.core.designsystem.exposeTestTags
import life.lifeos.core.designsystem.fullScreenDialogProperties
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * Renders a table node as a horizontally scrollable grid capped at [VISIBLE]
 * rows, with a button that opens the whole table in a full-screen viewer.
 */

/** Rows shown in the table before the show-all button takes over. */
private const val VISIBLE = 4

/**
 * Column count from which the table uses the pinned layout: a rectangular head
 * ground and no start fade.
 */
private const val PINNED_FROM = 5

@Composable
internal fun TableView(scope: UiScope, node: UiNode, modifier: Modifier) {
    val host = scope.host
    val columns = node.strings("columns")
    // With no columns nothing is emitted, so there is no grid, no show-all button and no dialog.
    if (columns.isEmpty()) return
    val ink = Palette.ink
    // Pads or trims every row to the column count.
    val rows = node.grid("rows").map { row -> List(columns.size) { column -> row.getOrElse(column) { "" } } }
    // Alignments come from the padded plain strings, so every row has as many cells as the head.
    // With three columns, a row ["a"] arrives as ["a", "", ""].
    val table = UiTable(
        head = columns.map { host.inline(it, ink) },
        rows = rows.map { row -> row.map { host.inline(it, ink) } },
        alignments = UiTable.alignments(columns.size, node.strings("align"), rows),
    )

    // Keyed on node.id, so the open state survives recreation and resets when a different node
    // takes this slot.
    var full by rememberSaveable(node.id) { mutableStateOf(false) }
    Column(modifier = modifier.testTag("ui-tree-table")) {
        // Only the head, alignments and first VISIBLE rows reach the grid. With 10 rows, 4 are
        // shown and the button reports 10.
        TableGridView(table.copy(rows = table.rows.take(VISIBLE)))
        // With exactly VISIBLE rows or fewer there is no button, so the viewer cannot be opened.
        if (table.rows.size > VISIBLE) {
            LifeOSButton(
                title = text(StringKeys.conversationAnswerUiTableShowAll, mapOf("count" to table.rows.size)),
                testId = "ui-tree-table-show-all",
                onClick = { full = true },
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
            )
        }
    }
    if (full) {
        // Uses the title of the nearest Card ancestor, flattened from inline text. If there is no
        // such ancestor or it has no title, the generic table label is used.
        val title = scope.tree.cardTitle(node)?.let { host.inline(it, ink).text } ?: text(StringKeys.conversationMessageTableLabel)
        UiTableViewer(title, table) { full = false }
    }
}

/**
 * Horizontally scrollable grid of table cells, with the head ground and row
 * lines drawn behind the cells and edge fades laid over it.
 */
@Composable
private fun TableGridView(table: UiTable) {
    // One scroll state drives the scroll modifier, the grid policy, the ground drawing, the fades
    // and the snap fling.
    val scroll = rememberScrollState()
    val frame = remember { UiTableFrame() }
    val density = LocalDensity.current
    // Five or more columns give a rectangular head ground and no start fade. Four columns keep a
    // circular head ground and both fades.
    val layoutMode = table.head.size >= PINNED_FROM
    // Pixel spacing is computed at the current density, so the policy is rebuilt when the density,
    // column count or mode changes.
    val grid = remember(table.head.size, layoutMode, density) {
        UiTableGrid(
            columns = table.head.size,
            spacing = UiTableSpacing(
                edge = with(density) { Spacing.step3.roundToPx() },
                gap = with(density) { Spacing.step3.roundToPx() },
                pinned = layoutMode,
            ),
            scroll = scroll,
            frame = frame,
        )
    }
    val headStyle = textStyle(life.lifeos.core.designsystem.TextStyle.LabelL).copy(color = Palette.inkSecondary)
    val bodyStyle = textStyle(life.lifeos.core.designsystem.TextStyle.Body).tabularFigures().copy(color = Palette.ink)
    val pill = nestedFill
    val line = Palette.line
    val backdrop = rememberBackdrop()
    val decay = rememberSplineBasedDecay<Float>()
    // The fling behaviour is rebuilt only when the scroll state, frame or decay changes.
    val snap = remember(scroll, frame, decay) {
        ColumnSnap(scroll, frame, decay)
    }
    Box(modifier = Modifier.fillMaxWidth()) {
        // Children are emitted row by row, head first. Three columns with four shown rows give 15
        // measurables, in that order, to the measure policy.
        Layout(
            content = {
                (listOf(table.head) + table.rows).forEachIndexed { rowIndex, cells ->
                    cells.forEachIndexed { columnIndex, cell ->
                        TableCell(
                            text = cell,
                            style = if (rowIndex == 0) headStyle else bodyStyle,
                            alignment = table.alignments[columnIndex],
                            tag = if (rowIndex == 0) "ui-tree-table-head" else "ui-tree-table-cell",
                        )
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .viewportOf(frame)
                // Samples only the distant progressive background, never the
                // localized fades drawn above it.
                .horizontalScroll(scroll, flingBehavior = snap)
                .backdropSource(backdrop)
                .drawBehind {
                    // Drawn behind the cells inside the scrolled content, so tableGround has to
                    // cancel the scroll offset itself.
                    tableGround(scroll, frame, TableGround(pill, line, if (layoutMode) RectangleShape else CircleShape))
                },
            measurePolicy = grid,
        )
        // Laid over the grid at the same size, so the fades sit above the cells.
        TableFades(scroll, layoutMode, backdrop, Modifier.matchParentSize())
    }
}

/** Localized, backdrop-sampled hints instead of a scrollbar or clipped affordance. */
@Composable
private fun TableFades(scroll: ScrollState, layoutMode: Boolean, backdrop: Backdrop, modifier: Modifier) {
    // Falls back to the surface colour when no ground fill is provided by the enclosing
    // composition.
    val ground = LocalGroundFill.current.takeOrElse { Palette.surface }
    Box(modifier) {
        // In pinned layout the start fade is not composed at all.
        if (!layoutMode) {
            EdgeFade(
                edge = FadeEdge.Left,
                cover = Spacing.step4,
                backdrop = backdrop,
                modifier = Modifier.drawnWhen { scroll.canScrollBackward }.testTag("ui-tree-table-fade-start"),
                fill = ground,
            )
        }
        EdgeFade(
            edge = FadeEdge.Right,
            cover = Spacing.step4,
            backdrop = backdrop,
            modifier = Modifier.align(Alignment.CenterEnd).drawnWhen { scroll.canScrollForward }.testTag("ui-tree-table-fade-end"),
            fill = ground,
        )
    }
}

/**
 * The condition is read in the draw phase, so a scroll change only redraws. The fade keeps its
 * layout and just skips drawing.
 */
private fun Modifier.drawnWhen(shown: () -> Boolean): Modifier = this.drawWithContent {
    if (shown()) drawContent()
}

@Composable
private fun TableCell(text: AnnotatedString, style: TextStyle, alignment: TextAlign, tag: String) {
    // The vertical padding sets the row height. Filling the given width lets textAlign place the
    // text inside the column width the grid assigns.
    Box(
        modifier = Modifier
            .padding(vertical = Spacing.step2)
            .testTag(tag),
    ) {
        BasicText(text, modifier = Modifier.fillMaxWidth(), style = style.copy(textAlign = alignment))
    }
}

/**
 * Shifts the canvas by the scroll offset so the ground starts at the viewport's left edge and
 * reaches frame.end. With scroll 120 and frame.end 800, drawing starts at 120 and is 680 wide.
 */
private fun DrawScope.tableGround(scroll: ScrollState, frame: UiTableFrame, ground: TableGround) {
    val x = scroll.value.toFloat()
    val width = frame.end - x
    val y = 0f
    // The translation is undone in finally, so the cells drawn afterwards are not shifted even if
    // drawing throws.
    drawContext.transform.translate(x, y)
    try {
        // The head ground spans the visible width and is frame.head pixels tall.
        drawOutline(ground.head.createOutline(Size(width, frame.head.toFloat()), layoutDirection, this), ground.pill)
        val hairline = Spacing.hair.toPx()
        // No line is drawn under the last row. Each line is centred on its row bottom: with a 2 px
        // hairline and a bottom at 40, the line sits at 39.
        frame.bottoms.dropLast(1).forEach { bottom ->
            val line = bottom - hairline / 2f
            drawLine(ground.line, Offset(0f, line), Offset(width, line), hairline)
        }
    } finally {
        drawContext.transform.translate(-x, -y)
    }
}

/**
 * Chained before horizontalScroll, so it sees the bounded outer width rather than the unbounded
 * width the scroll gives its content. It stores that width on the frame during measuring.
 */
private fun Modifier.viewportOf(frame: UiTableFrame): Modifier = this.layout { measurable, constraints ->
    frame.viewport = constraints.maxWidth
    val placeable = measurable.measure(constraints)
    layout(placeable.width, placeable.height) { placeable.place(0, 0) }
}

/** Full-screen dialog showing the whole table. */
@Composable
private fun UiTableViewer(title: String, table: UiTable, onClose: () -> Unit) {
    // Back presses and dismiss requests both call onClose, which clears the open flag in
    // TableView.
    Dialog(onDismissRequest = onClose, properties = fullScreenDialogProperties()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Palette.surface)
                .safeDrawingPadding()
                .exposeTestTags()
                .testTag("ui-tree-table-fullscreen"),
        ) {
            TopBar(
                title,
                navigation = {
                    IconButton(
                        icon = IconName.CLOSE,
                        label = text(StringKeys.commonClose),
                        onClick = onClose,
                        testId = "ui-tree-table-close",
                    )
                },
                raised = true,
                busy = false,
                divider = true,
            )
            // Each column and cell passes both its plain text and the annotated original. The
            // weight makes the table take the height left below the top bar.
            DataTable(
                columns = table.head.mapIndexed { index, head ->
                    DataColumn(head.text, table.alignments[index], true, head)
                },
                rows = table.rows.map { row -> row.map { DataCell(it.text, rich = it) } },
                modifier = Modifier.weight(1f).fillMaxWidth(),
            )
        }
    }
}

/**
 * Walks the ancestors until parent returns null. The first Card found decides the result, so a
 * Card without a title yields null even if an outer Card has one.
 */
private fun CheckedUiTree.cardTitle(node: UiNode): String? =
    generateSequence(parent(node)) { parent(it) }
        .firstOrNull { it.type == "Card" }
        ?.let { it.string("title") }
