/*
 * Shows the mail list filters as three switch rows and a reset button inside a sheet. Every tap
 * builds a new MailListFilter by copy and passes it to onFilter at once, so the caller owns the
 * state and recomposes the sheet with the result.
 */
package life.lifeos.feature.mail.list

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** The list filters as switches; each change applies at once, and reset turns them all off. */
@Composable
internal fun MailFilterSheet(
    filter: MailListFilter,
    onFilter: (MailListFilter) -> Unit,
    onDismiss: () -> Unit,
) {
    LifeOSSheet(onDismiss = onDismiss, head = SheetHead(text(StringKeys.messengerFiltersTitle))) {
        // Tapping the row toggles the flag, while the switch sets it to the switch's own value;
        // both paths go through onFilter.
        ListRow(
            title = text(StringKeys.mailRowUnread),
            testId = "mail-filter-unread",
            onClick = { onFilter(filter.copy(unreadOnly = !filter.unreadOnly)) },
            trailing = RowTrailing.Switch(filter.unreadOnly) { onFilter(filter.copy(unreadOnly = it)) },
        )
        ListRow(
            title = text(StringKeys.nativeMailFoldersStarred),
            testId = "mail-filter-starred",
            onClick = { onFilter(filter.copy(starredOnly = !filter.starredOnly)) },
            trailing = RowTrailing.Switch(filter.starredOnly) { onFilter(filter.copy(starredOnly = it)) },
        )
        ListRow(
            title = text(StringKeys.mailThreadAttachments),
            testId = "mail-filter-attachments",
            onClick = { onFilter(filter.copy(withAttachments = !filter.withAttachments)) },
            trailing = RowTrailing.Switch(filter.withAttachments) { onFilter(filter.copy(withAttachments = it)) },
        )
        // Reset sends a default filter, and it is enabled only while appliedCount is above zero.
        LifeOSButton(
            title = text(StringKeys.messengerFiltersReset),
            testId = "mail-filter-reset",
            onClick = { onFilter(MailListFilter()) },
            modifier = Modifier.padding(Spacing.step4),
            kind = ButtonKind.Secondary,
            enabled = filter.appliedCount > 0,
        )
    }
}
