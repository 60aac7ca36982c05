/*
 * Renders the detail page for one connector service from a ConnectorModel. ConnectorPage collects
 * the model's phase and entry flows, starts loading once per model, and stacks the header,
 * capabilities, access, users, actions, coming-soon note and trust text in one spaced column. Only
 * the Ready phase carries a ConnectorView, so the capability list and the access-update notes get
 * data only in that phase. The private section helpers either return before emitting anything or
 * emit nothing when they have no content, so empty sections leave no stray headers.
 */
package life.lifeos.feature.connectorartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.ConnectorAgentAccess
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.contracts.ConnectorView
import life.lifeos.core.designsystem.FeatureList
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connectors.ConnectorAccess
import life.lifeos.core.featurekit.connectors.ConnectorMarks
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.strings.StringKeys

@Composable
fun ConnectorPage(model: ConnectorModel, services: ConnectorServices, browser: ExternalBrowser) {
    // Both flows are collected with lifecycle awareness, so collection pauses while the lifecycle
    // is below STARTED, and each new emission recomposes the page.
    val phase by model.phase.collectAsStateWithLifecycle()
    val entry by model.entry.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val name = ConnectorMarks.name(localizer, model.serviceId)

    // Keyed on the model instance, so load and loadCategory are called in that order on first
    // composition and again only when a different model is passed in; recompositions caused by
    // phase or entry changes do not re-run them.
    LaunchedEffect(model) { model.load(); model.loadCategory() }

    Column(modifier = Modifier.testTag("connector-page"), verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        ConnectorHeader(model = model, name = name, phase = phase)

        // The safe cast gives a null view for every phase except Ready, so capabilities are
        // computed from the service id alone until the view arrives.
        ConnectorCan(model.serviceId, view = (phase as? ConnectorPhase.Ready)?.view)
        ConnectorAccessSection(model, phase)

        // Agents using this service; each row opens the agent.
        entry?.agents?.takeIf { it.isNotEmpty() }?.let { agents -> ConnectorUsers(agents, model) }

        ConnectorActions(
            phase = phase,
            model = model,
            runner = ConnectorRunner(model, services, browser, text(StringKeys.nativeCapabilitiesPageConnect, mapOf("service" to name))),
        )

        // Inline note only in the coming-soon phase.
        if (phase == ConnectorPhase.ComingSoon) {
            InfoNote(text = text(StringKeys.nativeCapabilitiesPageSoonNote), modifier = Modifier.testTag("connector-soon-note"))
        }

        LifeOSText(
            text = text(StringKeys.conversationArtifactsConnectorTrust),
            style = TextStyle.Label,
            color = Palette.inkMuted,
            modifier = Modifier.testTag("connector-trust"),
        )
    }
}

/** What the service can do, skipped when the list is empty. */
@Composable
private fun ConnectorCan(serviceId: String, view: ConnectorView?) {
    val localizer = LocalLocalizer.current
    // An empty capability list makes the function return before the header is emitted, so no empty
    // "can" section appears.
    val can = ConnectorCapabilities.of(localizer, serviceId, view).takeIf { it.isNotEmpty() } ?: return
    SectionHeader(title = text(StringKeys.nativeCapabilitiesPageCan), modifier = Modifier.testTag("connector-can"))
    FeatureList(can, modifier = Modifier.padding(horizontal = Spacing.step4))
}

/** The service's access text, plus access notes when the view needs an update. */
@Composable
private fun ConnectorAccessSection(model: ConnectorModel, phase: ConnectorPhase) {
    val view = (phase as? ConnectorPhase.Ready)?.view
    // The access text is kept only when a text exists for this service under "access" and
    // showsAccess allows it for the current phase; otherwise it becomes null.
    val access = serviceText(model.serviceId, "access")
        ?.takeIf { ConnectorPresentation.showsAccess(phase) }
    // An update can only be flagged for a Ready view, because view is null in every other phase.
    val updates = view != null && ConnectorAccess.needsUpdate(view)
    // The section is skipped entirely when there is neither access text nor a needed update, for
    // example a Ready view needing no update in a phase where showsAccess is false.
    if (access == null && !updates) return

    SectionHeader(
        title = text(StringKeys.nativeCapabilitiesPageAccess),
        modifier = Modifier.testTag("connector-access-section"),
    )
    access?.let { text ->
        LifeOSText(
            text = text,
            style = TextStyle.Body,
            color = Palette.inkSecondary,
            modifier = Modifier
                .padding(horizontal = Spacing.step4)
                .testTag("connector-access"),
        )
    }
    // The view != null test lets Kotlin smart-cast view to non-null for ConnectorAccessNotes;
    // updates being true already implies it.
    if (view != null && updates) {
        androidx.compose.foundation.layout.Column(modifier = androidx.compose.ui.Modifier.fillMaxWidth()) {
            ConnectorAccessNotes(view, model)
        }
    }
}

/** The agents using this service; each row opens the agent. */
@Composable
private fun ConnectorUsers(agents: List<ConnectorAgentAccess>, model: ConnectorModel) {
    SectionHeader(title = text(StringKeys.nativeCapabilitiesPageUsers), modifier = Modifier.testTag("connector-users"))
    SectionList {
        agents.forEach { agent ->
            ListRow(
                title = agent.name,
                testId = "connector-user-${agent.agentId}",
                onClick = { model.openAgent(agent.agentId) },
                sub = text(stateKey(agent.state)),

                trailing = RowTrailing.Chevron,
            )
        }
    }
}

/**
 * Used as an expression, so the when must cover every ConnectorState case; Unavailable and every
 * Unknown instance share the same unavailable label.
 */
private fun stateKey(state: ConnectorState) = when (state) {
    ConnectorState.Connected -> StringKeys.conversationArtifactsConnectorStateConnected
    ConnectorState.NeedsAttention -> StringKeys.conversationArtifactsConnectorStateNeedsAttention
    ConnectorState.NotConnected -> StringKeys.conversationArtifactsConnectorStateNotConnected
    ConnectorState.Unavailable, is ConnectorState.Unknown -> StringKeys.conversationArtifactsConnectorStateUnavailable
}
