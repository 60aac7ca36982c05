/*
 * Holds one composable per shell column, resolved by column through of; only content is required,
 * and the other three default to empty lambdas that draw nothing.
 */
package life.lifeos.core.shell.ui

import androidx.compose.runtime.Composable

import life.lifeos.core.shell.navigation.ShellColumn

/** Contents for the four column slots the layout places. */
class ColumnSlots(
    val rail: @Composable () -> Unit = {},
    val list: @Composable () -> Unit = {},
    val content: @Composable () -> Unit,
    val side: @Composable () -> Unit = {},
) {
    fun of(column: ShellColumn): @Composable () -> Unit =
        when (column) {
            ShellColumn.Rail -> rail
            ShellColumn.List -> list
            ShellColumn.Content -> content
            ShellColumn.Side -> side
        }
}
