package life.lifeos.core.shell.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.dockedPanel
import life.lifeos.core.shell.navigation.ShellColumn
import life.lifeos.core.shell.navigation.ShellColumns

/**
 * Draws, side by side, the columns the [columns] model says are shown, each
 * filled with the content [slots] gives it:
 *
 *  - the **side** column is raised as a docked panel;
 *  - the **list** column is filled with [Palette.surface];
 *  - the **rail** and the **content column** are filled with [Palette.canvas].
 */
@Composable
fun ShellFrame(columns: ShellColumns, slots: ColumnSlots) {
    Row(
        modifier = Modifier.fillMaxSize(),
        verticalAlignment = Alignment.Top,
    ) {
        // Columns are placed start to end in the order of [ShellColumns.shown]; only the content
        // column takes weight, so the others keep their model widths.
        columns.shown.forEach { column ->
            ShellColumnBox(columns, column, slots.of(column))
        }
    }
}

/**
 * Wraps one column's content. With propagateMinConstraints off, the minimum height set by
 * fillMaxHeight is not forced onto the content.
 */
@Composable
private fun RowScope.ShellColumnBox(
    columns: ShellColumns,
    column: ShellColumn,
    content: @Composable () -> Unit,
) {
    // The ground is set before paneInsets, so its fill also covers the inset area. The fixed width
    // comes after the padding, so it sizes the inner area, and the column grows by the insets on
    // its pane sides. Side gets the tag "shell-side".
    val fixed = column != ShellColumn.Content
    // Every column but the content one has the fixed width the model gives it;
    // the content column takes the remaining space through [RowScope.weight].
    // A hidden column is removed from the semantics tree.
    Box(
        modifier = Modifier
            .then(if (fixed) Modifier else Modifier.weight(1f))
            .fillMaxHeight()
            .testTag("shell-${column.name.lowercase()}")
            .ground(column)
            .paneInsets(columns.pane(column))
            .then(if (fixed) Modifier.width(columns.width(column)) else Modifier)
            .then(if (columns.hides(column)) Modifier.clearAndSetSemantics { } else Modifier),
        propagateMinConstraints = false,
        content = { content() },
    )
}

/**
 * Gives a column its ground:
 *
 *  - the **side** column is raised with `Modifier.dockedPanel()`;
 *  - the **list** column gets [Palette.surface];
 *  - the **rail** and the **content column** get [Palette.canvas].
 */
@Composable
private fun Modifier.ground(column: ShellColumn): Modifier = when (column) {
    ShellColumn.Side -> this.dockedPanel()
    ShellColumn.List -> this.background(Palette.surface)
    ShellColumn.Rail, ShellColumn.Content -> this.background(Palette.canvas)
}
