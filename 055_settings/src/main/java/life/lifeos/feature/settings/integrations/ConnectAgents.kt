/*
 * Three Compose steps of an agent-connect wizard, each drawing from one shared ConnectModel:
 * choosing agents, editing each chosen agent's permission ceiling, and a final summary. Each step
 * reads the model's state flow with lifecycle-aware collection and fetches the current integration
 * from the model. Picks made in the agents step go through model.toggle and come back through
 * model.chosen, which the rights step uses to build its tabs. Edits and refreshes go back to the
 * model, and its busy flag disables the controls while work is running.
 */
package life.lifeos.feature.settings.integrations

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.HermesAvailableAgent
import life.lifeos.core.contracts.HermesAvailableAgentReach
import life.lifeos.core.contracts.HermesIntegrationKind
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.hermes.CeilingFields

/**
 * Agents step of the connect flow: lists the agents available for the
 * integration and lets the user pick which ones to connect.
 */
@Composable
fun ConnectAgents(model: ConnectModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val integration = model.integration()
    // A missing integration falls back to the Hermes kind, so the note and empty-status texts
    // still get a kind name.
    val kindName = text(IntegrationKinds.name(integration?.kind ?: HermesIntegrationKind.Hermes))
    // A null available list counts as empty, so once loading stops without data the empty status
    // shows instead of nothing.
    val onlineAgents = state.available?.agents.orEmpty()
    val localizer = LocalLocalizer.current

    Column(Modifier.testTag("agent-connect-agents")) {
        val integrationName = integration?.name.orEmpty()
        StepIntro(
            text(
                StringKeys.nativeAgentIntegrationsWizardAgentsTitle,
                mapOf("integration" to integrationName),
            ),
            text(
                StringKeys.nativeAgentIntegrationsWizardAgentsNote,
                mapOf("kind" to kindName),
            ),
        )
    }

    // The spinner shows only while nothing has loaded yet; during a reload with earlier data, the
    // old list stays on screen.
    if (state.loading && state.available == null) {
        LoadingState(text(StringKeys.nativeAgentIntegrationsWizardAgentsLoading))
    } else if (onlineAgents.isEmpty()) {
        InlineStatus(
            text(
                StringKeys.nativeAgentIntegrationsWizardAgentsEmpty,
                mapOf("kind" to kindName),
            ),
            Modifier.testTag("agent-connect-agents-empty"),
        )
    }

    // This check is separate from the chain above, so the list appears whenever agents exist,
    // whatever the loading flag says.
    if (onlineAgents.isNotEmpty()) {
        SectionCard(title = text(StringKeys.nativeAgentIntegrationsCardAgents)) {
            // The first pick is computed once per render and passed, together with the picked set,
            // to IntegrationStages.pick for every row; the returned mark supplies both the checked
            // and locked flags.
            val fp = model.firstPick(integration)
            onlineAgents.forEach { agent ->
                val mark = IntegrationStages.pick(agent, fp, state.picked)
                // A row cannot be clicked while its mark is locked or the model is busy; a click
                // toggles the agent by slug.
                SelectionRow(
                    title = agent.name,
                    selected = mark.checked,
                    testId = "agent-connect-agent",
                    onClick = { model.toggle(agent.slug) },
                    subtitle = agentSub(agent, localizer),
                    mark = SelectionMarkKind.Checkbox,
                    avatar = PersonAvatar.agent(state.integrationId.orEmpty(), agent.name, null),
                    enabled = !mark.locked && !state.busy,
                )
            }
        }
    }

    // The count comes from model.chosen rather than from state.picked, and the hint is hidden when
    // the count is zero.
    val chosen = model.chosen(integration).size
    if (chosen > 0) {
        InlineStatus(
            text(StringKeys.nativeAgentIntegrationsWizardPicked, mapOf("count" to chosen)),
            Modifier.testTag("agent-connect-picked"),
        )
    }

    // Refreshing only makes sense while the agent list can still be picked.
    if (integration == null || IntegrationStages.pickable(integration)) {
        // The refresh runs in the composition's coroutine scope, so it is cancelled if this step
        // leaves the composition; busy shows progress on the button.
        LifeOSButton(
            text(StringKeys.nativeAgentIntegrationsRelayRefreshAgents),
            "agent-connect-refresh",
            { scope.launch { model.refresh() } },
            kind = ButtonKind.Outline,
            busy = state.busy,
            fullWidth = true,
        )
    }
}

/** Subtitle for an agent row: profile, link state, reachability and description, joined by dots. */
fun agentSub(agent: HermesAvailableAgent, localizer: Localizer): String {
    // Each takeIf returns null when its condition fails, and listOfNotNull drops those entries.
    // For example, a root agent that has a link, is reachable and has a blank description gives
    // just the root text and the linked text.
    val parts = listOfNotNull(
        if (agent.root) {
            localizer.text(StringKeys.nativeAgentIntegrationsWizardAgentRoot)
        } else {
            localizer.text(StringKeys.nativeAgentIntegrationsWizardAgentProfile, mapOf("slug" to agent.slug))
        },
        localizer.text(StringKeys.nativeAgentIntegrationsWizardAgentLinked)
            .takeIf { agent.linkId != null },
        localizer.text(StringKeys.nativeAgentIntegrationsWizardAgentUnreachable)
            .takeIf { agent.reach == HermesAvailableAgentReach.Unreachable },
        localizer.text(StringKeys.nativeAgentIntegrationsWizardAgentBehindNat)
            .takeIf { agent.reach == HermesAvailableAgentReach.BehindNat },
        agent.description?.takeIf { it.isNotBlank() },
    )
    // With a single part there is no separator; the two reach entries can never both appear
    // because reach holds one value.
    return parts.joinToString(" · ")
}

// ---- rights ---------------------------------------------------------------

/**
 * The per-agent permission ceiling, edited for the agent selected in the tabs.
 */
@Composable
fun ConnectRights(model: ConnectModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val chosen = model.chosen()
    // With no selected tab the step renders nothing at all, not even its title.
    val selectedSlug = model.tab() ?: return

    Column(Modifier.testTag("agent-connect-rights")) {
        StepIntro(text(StringKeys.nativeAgentIntegrationsWizardRightsTitle))
    }

    // Tabs appear only for two or more chosen agents; with one, its slug from tab() is edited
    // directly. An empty slug gets the test key "default".
    if (chosen.size > 1) {
        SegmentedControl(
            items = chosen.map { TabItem(id = it.slug, title = it.name, testKey = it.slug.ifEmpty { "default" }) },
            selection = selectedSlug,
            onSelect = model::selectTab,
            testId = "agent-connect-rights-agent",
            modifier = Modifier.testTag("agent-connect-rights-agent"),
        )
    }

    // The ceiling is read and written under the same selected slug, so switching tabs edits a
    // different agent's entry.
    val ceiling = model.ceiling(selectedSlug)
    val integration = model.integration()
    // The fields are disabled while busy, and the kind falls back to Hermes when there is no
    // integration.
    CeilingFields(
        draft = ceiling,
        enabled = !state.busy,
        kind = integration?.kind ?: HermesIntegrationKind.Hermes,
        change = { model.setCeiling(selectedSlug, it) },
    )
}

// ---- done -----------------------------------------------------------------

@Composable
fun ConnectDone(model: ConnectModel) {
    // Without an integration the summary renders nothing.
    val integration = model.integration() ?: return
    val kindName = text(IntegrationKinds.name(integration.kind))

    Column(Modifier.testTag("agent-connect-done")) {
        StepIntro(
            text(StringKeys.nativeAgentIntegrationsWizardDoneTitle),
            text(StringKeys.nativeAgentIntegrationsWizardDoneHint, mapOf("kind" to kindName)),
        )
    }
    SectionCard {
        // There is one row per link from IntegrationStages.live; claimPending decides both the
        // row's test tag and its trailing text.
        IntegrationStages.live(integration).forEach { link ->
            val pending = IntegrationStages.claimPending(integration, link)
            ListRow(
                link.name,
                if (pending) "agent-connect-done-agent-waiting" else "agent-connect-done-agent-claimed",
                null,
                trailing = RowTrailing.Value(text(
                    if (pending) {
                        // A link whose claim is still pending shows the rerun-claim text; other
                        // links show the claimed text.
                        StringKeys.nativeAgentIntegrationsWizardClaimRerun
                    } else {
                        StringKeys.nativeAgentIntegrationsWizardDoneClaimed
                    },
                )),
                leading = RowLeading.Avatar(PersonAvatar.agent(integration.id, link.name, null)),
            )
        }
    }
}
