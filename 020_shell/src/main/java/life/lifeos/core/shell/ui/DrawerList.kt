/*
 * Composable pieces of the navigation drawer: a scrolling, padded column that holds everything,
 * single destination rows, fold-able group headers and the column for an open group's rows. Each
 * piece maps the shell's own values onto a design-system component. The caller owns which groups
 * are expanded and what a click does, passing both in as values and callbacks.
 */
package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.NavigationItem
import life.lifeos.core.designsystem.NavigationItemContent
import life.lifeos.core.designsystem.SectionFold
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing

/** The drawer's scrolling list of rows and groups. */
@Composable
fun DrawerList(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The scroll state is remembered across recompositions so the drawer keeps its position;
    // padding sits inside the scroll modifier, so it scrolls along with the rows.
    Column(
        modifier.verticalScroll(rememberScrollState()).padding(horizontal = Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        content = content,
    )
}

/** One drawer destination, drawn as the design system's navigation row. */
@Composable
fun DrawerRow(item: DrawerItem, onClick: () -> Unit) {
    // DrawerItem's fields pass one to one into NavigationItemContent, and the item's testId
    // becomes the row's test id.
    NavigationItem(
        content = NavigationItemContent(
            icon = item.icon,
            title = item.title,
            selected = item.selected,
            soon = item.soon,
            status = item.status,
        ),
        testId = item.testId,
        onClick = onClick,
    )
}

/** A group's title that folds the group open and shut. */
@Composable
fun DrawerGroupHeader(title: String, expanded: Boolean, tag: String, onToggle: () -> Unit) {
    // Holds no state of its own: expanded only sets how the fold is drawn, onToggle reports the
    // tap, and tag becomes the fold control's test id.
    SectionHeader(title = title, fold = SectionFold(open = expanded, testId = tag, onToggle = onToggle))
}

/** The rows of an open group. */
@Composable
fun DrawerGroup(content: @Composable ColumnScope.() -> Unit) {
    // Uses the same step1 gap as DrawerList, so rows inside an open group are spaced like
    // top-level rows.
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1), content = content)
}
