/*
 * Renders a message's action menu as a card, with an optional strip of icon-only buttons above a
 * column of labeled items. Both paths give each entry the same test id and a semantics property
 * that holds its id in kebab case, so tests can find one action by name. Labeled items can run a
 * caller hook before the entry's own action, while quick buttons run the action directly.
 */
package life.lifeos.feature.conversation.menu

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.MenuCard
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemState
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuWidth
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.PressableRow

/**
 * Public key, so UI tests can match an entry by this semantics value.
 */
val MenuEntryKey = SemanticsPropertyKey<String>("MenuEntry")
private var SemanticsPropertyReceiver.menuEntry by MenuEntryKey

/**
 * Puts a hyphen where a lowercase letter or digit meets a capital, then lowercases, e.g.
 * "markAsRead" becomes "mark-As-Read" and then "mark-as-read"; a run of capitals such as "URL"
 * gets no hyphens inside it.
 */
private fun String.kebab(): String =
    replace(Regex("([a-z0-9])([A-Z])"), "$1-$2").lowercase()

/** The shared message menu list: the quick strip on top, then the rows. */
@Composable
fun MessageActionList(quick: List<MessageMenuEntry>, rows: List<MessageMenuEntry>, modifier: Modifier = Modifier) {
    MenuCard(width = MenuWidth.Wide, modifier = modifier.testTag("message-menu-actions")) {
        // An empty quick list leaves out the strip row entirely.
        if (quick.isNotEmpty()) QuickStrip(quick)
        MessageMenuItems(rows)
    }
}

/** Emit a flat group of menu items; [before] runs ahead of each entry's action. */
@Composable
fun MessageMenuItems(entries: List<MessageMenuEntry>, before: () -> Unit = {}) {
    entries.forEach { e ->
        MenuItem(
            text = MenuItemText(e.title, destructive = e.destructive),
            testId = "message-menu-item",
            onClick = { before(); e.run() },
            modifier = Modifier.semantics { menuEntry = e.id.kebab() },
            icon = e.icon,
            state = if (e.enabled) MenuItemState.Enabled else MenuItemState.Disabled,
        )
    }
}

@Composable
private fun QuickStrip(entries: List<MessageMenuEntry>) {
    Row(
        modifier = Modifier.fillMaxWidth().testTag("message-menu-quick"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        entries.forEach { e ->
            PressableRow(
                onClick = e.run,
                testId = "message-menu-item",
                modifier = Modifier
                    .weight(1f)
                    .semantics { contentDescription = e.title; menuEntry = e.id.kebab() },
                enabled = e.enabled,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().heightIn(min = Metrics.menuRowHeight),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) { LifeOSIcon(e.icon) }
            }
        }
    }
}
