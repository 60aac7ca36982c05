package life.lifeos.core.shell.ui

import androidx.compose.runtime.Composable
import life.lifeos.core.shell.navigation.RouteSlot
import life.lifeos.core.shell.navigation.ShellChrome
import life.lifeos.core.shell.navigation.ShellStage

/**
 * Renders the shell for the assembled [stage]: a single navigation stack when the columns
 * collapse to one, otherwise the split layout.
 */
@Composable
fun ShellColumnsView(views: ShellViews, stage: ShellStage, chrome: ShellChrome) {
    // Collapsed columns share one navigation stack.
    if (stage.columns.singleStack) {
        CompactShell(views, stage, chrome)
    } else {
        SplitShell(views, stage, chrome)
    }
}

/** Single-stack layout: the section's stack entries plus the pushed side entry, over the root screen. */
@Composable
private fun CompactShell(views: ShellViews, stage: ShellStage, chrome: ShellChrome) {
    val entries = buildList {
        addAll(chrome.stack(stage.sectionRoot).entries(stage.snapshot.path))
        // Added after the section's entries so the pushed side entry sits on top; with no pushed
        // side, nothing is added.
        addAll(listOfNotNull(stage.pushedSide?.let { side -> chrome.pushed(side) }))
    }
    ShellFrame(
        columns = stage.columns,
        slots = ColumnSlots(content = {
            RouteStack(views, entries) {
                // The stack root is the base layer beneath every entry in the list.
                RouteScreen(views.root, chrome.of(RouteSlot.StackRoot))
            }
        }),
    )
}
