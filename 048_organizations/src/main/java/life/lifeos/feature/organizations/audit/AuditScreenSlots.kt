/*
 * Holds the body of the audit list as a shared composable lambda. Given the entries, it draws
 * either the empty state or a section card with one AuditRow per entry, and tags each branch for
 * UI tests.
 */
package life.lifeos.feature.organizations.audit

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.AdministrationAuditEntry
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

internal object AuditScreenSlots {
    // Shows an empty state when there are no entries, otherwise one row per entry.
    internal val entriesContent: @Composable (List<AdministrationAuditEntry>) -> Unit = { entries ->
        if (entries.isEmpty()) {
            // An empty list gets the empty state instead of an empty card.
            EmptyState(
                icon = IconName.TASKS,
                title = text(StringKeys.settingsAuditEmpty),
                testId = "audit-empty"
            )
        } else {
            // The "audit-list" tag, paired with the empty state's "audit-empty" id, lets a UI test
            // tell the two branches apart.
            SectionCard(modifier = Modifier.testTag("audit-list")) {
                // Rows follow the list's own order. Nothing here sorts or drops duplicates, so the
                // caller decides ordering.
                for (entry in entries) AuditRow(entry)
            }
        }
    }
}
