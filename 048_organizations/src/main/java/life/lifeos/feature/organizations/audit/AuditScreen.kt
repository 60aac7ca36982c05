/*
 * Renders the administration audit log. AuditScreen gets an AuditModel tied to the route, starts a
 * load and collects its state while the lifecycle allows. The entries from that state are passed
 * to AuditRow, which draws one row for each entry. Page refresh and retry both call the same
 * model.load.
 */
package life.lifeos.feature.organizations.audit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.AdministrationAuditEntry
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.support.AdministrationPage
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.PhaseContent
import life.lifeos.feature.organizations.support.rememberServerStamp

/**
 * Administration → Audit log. Read-only list of audit entries.
 */
@Composable
fun AuditScreen(route: Route, environment: OrganizationsEnvironment) {
    // The model is remembered under the route and the "audit" tag, so recomposition reuses it
    // instead of constructing a new AuditModel each time.
    val model = rememberRouteModel(route, "audit") { AuditModel(environment) }
    val state by model.state.collectAsStateWithLifecycle()
    // Keyed on the model, this load runs once when the screen enters composition and again only if
    // a different model instance replaces it.
    LaunchedEffect(model) { model.load() }
    AdministrationPage(
        title = text(StringKeys.settingsAuditTitle),
        testId = "audit-section",
        onRefresh = model::load,
    ) {
        // PhaseContent picks what to show from state.phase. The lambda gets the entries list, and
        // an empty list draws no rows.
        PhaseContent(
            phase = state.phase,
            testId = "audit",
            retry = model::load,
        ) { entries ->
            entries.forEach { entry -> AuditRow(entry) }
        }
    }
}

/**
 * Each row stacks up to three texts with section spacing: the action, an optional target and the
 * creation time.
 */
@Composable
internal fun AuditRow(entry: AdministrationAuditEntry) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.step4, vertical = Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.section),
    ) {
        // The action exactly as the server emitted it, not a prettified label.
        LifeOSText(entry.action, TextStyle.LabelXl, color = Palette.ink)
        // When targetLabel() gives null, the target line is skipped and the row shows only the
        // action and the time.
        entry.targetLabel()?.let { target ->
            // One line, ellipsized in the middle; selectable so the full target can be copied.
            SelectionContainer {
                LifeOSText(
                    target,
                    TextStyle.Label,
                    color = Palette.inkSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.MiddleEllipsis,
                )
            }
        }
        // The server's createdAt value goes through rememberServerStamp before it is shown.
        LifeOSText(
            rememberServerStamp(entry.createdAt),
            TextStyle.Label,
            color = Palette.inkMuted,
        )
    }
}
