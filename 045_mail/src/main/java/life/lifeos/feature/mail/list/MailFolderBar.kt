/*
 * Shows a row with a folder dropdown and a filter button, plus a filter sheet that is only
 * composed while a local flag is set. The folder list comes from the mail labels through
 * MailFolders, with an inbox fallback so the dropdown always has at least one entry. Folder picks
 * and filter changes go back through the MailListChoice callbacks, so the bar itself only keeps
 * remembered open or closed flags.
 */
package life.lifeos.feature.mail.list

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.MailLabel
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.FilterButton
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.MenuItemTrailing
import life.lifeos.core.designsystem.SelectButton
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.sources.SourceFolder
import life.lifeos.core.featurekit.sources.SourceLabel
import life.lifeos.core.featurekit.sources.shown
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.mail.source.MailFolders

/**
 * The bar under the list header: a folder dropdown beside the filter button.
 * The dropdown shows the active folder's name; the filter button opens the filter sheet.
 */
@Composable
fun MailFolderBar(labels: List<MailLabel>, choice: MailListChoice) {
    // Plain remember keeps the flag across recompositions but not across a recreated activity, so
    // the sheet starts closed again.
    var filtering by remember { mutableStateOf(false) }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.step4)
            .padding(bottom = Spacing.step1)
            .testTag("mail-folder-bar"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MailFolderMenu(folders(labels), choice)
        // The weighted spacer takes the leftover width, which pushes the filter button to the
        // row's end.
        Spacer(Modifier.weight(1f))
        FilterButton(
            count = choice.filter.appliedCount,
            label = text(StringKeys.messengerRegisterHeadFilters),
            testId = "mail-filters",
            onClick = { filtering = true },
        )
    }
    // The sheet leaves the composition once onDismiss clears the flag.
    if (filtering) {
        MailFilterSheet(
            filter = choice.filter,
            onFilter = choice.changeFilter,
            onDismiss = { filtering = false },
        )
    }
}

/** Folders from the mail labels, falling back to the inbox when there are none. */
private fun folders(labels: List<MailLabel>): List<SourceFolder> =
    MailFolders.labels(labels).ifEmpty {
        // The fallback keeps the list non-empty, which MailFolderMenu needs because its
        // folders.first() throws on an empty list.
        listOf(SourceFolder("INBOX", SourceLabel.Key(StringKeys.nativeMailFoldersInbox), IconName.INBOX))
    }

/**
 * The dropdown keeps only its own open flag; picking a folder reports the folder id through
 * chooseLabel and closes the menu.
 */
@Composable
private fun MailFolderMenu(folders: List<SourceFolder>, choice: MailListChoice) {
    var open by remember { mutableStateOf(false) }
    // If choice.label matches no folder id, the first folder is shown and checked without changing
    // the choice itself.
    val current = folders.firstOrNull { it.id == choice.label } ?: folders.first()
    Box {
        SelectButton(
            value = current.label.shown(),
            label = text(StringKeys.nativeMailFoldersLabel),
            testId = "mail-folder-menu",
            onClick = { open = true },
        )
        ActionMenu(expanded = open, onDismiss = { open = false }) {
            // Each item's check mark compares against current, so exactly one item is checked,
            // including when the fallback applies.
            folders.forEach { folder ->
                MenuItem(
                    text = MenuItemText(folder.label.shown()),
                    testId = "mail-folder-${folder.id.lowercase()}",
                    onClick = {
                        choice.chooseLabel(folder.id)
                        open = false
                    },
                    icon = folder.icon,
                    trailing = MenuItemTrailing.Check(folder.id == current.id),
                )
            }
        }
    }
}
