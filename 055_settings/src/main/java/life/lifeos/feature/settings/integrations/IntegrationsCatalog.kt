/*
 * Renders the settings list of agent integrations. Integrations in the Revoked state are dropped,
 * and each remaining one becomes a card with a head row plus one row per agent. A final card
 * offers connect and manual-setup rows. Clicks leave through the CatalogActions callbacks,
 * carrying an integration or agent id. The only local state is whether the caller-supplied manual
 * content is shown below.
 */
package life.lifeos.feature.settings.integrations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesLinkState
import life.lifeos.core.designsystem.EmptyAction
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.strings.StringKeys

@Composable
internal fun IntegrationsCatalog(
    integrations: List<HermesIntegration>,
    actions: CatalogActions,
    manual: @Composable () -> Unit,
) {
    // rememberSaveable keeps the open flag for the manual panel across recomposition and
    // saved-state restore, and the manual row flips it on each click.
    var manualOpen by rememberSaveable { mutableStateOf(false) }
    val live = integrations.filter { it.state != HermesLinkState.Revoked }
    // When the list is empty or every integration is revoked, an empty state with its own connect
    // action is shown, and the group loop below then draws nothing.
    if (live.isEmpty()) {
        EmptyState(
            icon = IconName.USER_BOT,
            title = text(StringKeys.nativeAgentIntegrationsCatalogEmptyTitle),
            testId = "agent-integrations-empty",
            message = text(StringKeys.nativeAgentIntegrationsCatalogEmpty),
            action = EmptyAction(
                text(StringKeys.nativeAgentIntegrationsCatalogConnect),
                actions.connect,
                testId = "agent-integrations-connect-empty",
            ),
        )
    }
    // Only index 0 gets the section title, so with three live integrations the catalog heading
    // appears once, above the first card.
    live.forEachIndexed { i, integration ->
        IntegrationGroup(integration, actions, titled = i == 0)
    }
    SectionCard {
        // The connect row is left out when nothing is live, because the empty state above already
        // offers connect, so the screen never shows two connect entries.
        if (live.isNotEmpty()) {
            ListRow(
                title = text(StringKeys.nativeAgentIntegrationsCatalogConnect),
                sub = text(StringKeys.nativeAgentIntegrationsCatalogConnectHint),
                testId = "agent-integrations-connect",
                onClick = actions.connect,
                leading = RowLeading.Icon(IconName.PLUS),
            )
        }
        ListRow(
            title = text(StringKeys.nativeAgentIntegrationsCatalogManual),
            sub = text(StringKeys.nativeAgentIntegrationsCatalogManualHint),
            testId = "agent-integrations-manual",
            onClick = { manualOpen = !manualOpen },
            leading = RowLeading.Icon(IconName.LINK),
            trailing = RowTrailing.Chevron,
        )
    }
    // The manual content is drawn after the action card, and only while the toggled flag is true.
    if (manualOpen) manual()
}

/**
 * Builds one integration's card; the head row itself is not clickable, and only its Open button
 * calls actions.open with the integration id.
 */
@Composable
private fun IntegrationGroup(
    integration: HermesIntegration,
    actions: CatalogActions,
    titled: Boolean,
) {
    val localizer = LocalLocalizer.current
    SectionCard(
        modifier = Modifier.testTag("agent-integration"),
        title = if (titled) text(StringKeys.nativeAgentIntegrationsCatalogTitle) else null,
    ) {
        // The head title joins the integration name and its localized kind name with a middle dot.
        val headTitle = "${integration.name} · ${text(IntegrationKinds.name(integration.kind))}"
        ListRow(
            title = headTitle,
            sub = IntegrationSummary.integration(integration, localizer),
            testId = "agent-integration-head",
            onClick = null,
            leading = RowLeading.Avatar(PersonAvatar.agent(integration.id, integration.name, null)),
            trailing = RowTrailing.Button(
                text(StringKeys.nativeAgentIntegrationsCatalogOpen),
                testId = "agent-integration-open",
            ) { actions.open(integration.id) },
        )
        // Each agent row calls actions.agent with that agent's id, and its avatar is built from
        // the parent integration id plus the agent name.
        IntegrationStages.live(integration).forEach { agent ->
            ListRow(
                title = agent.name,
                sub = IntegrationSummary.agent(integration, agent, localizer),
                testId = "agent-integration-agent-row",
                onClick = { actions.agent(agent.id) },
                leading = RowLeading.Avatar(PersonAvatar.agent(integration.id, agent.name, null)),
                trailing = RowTrailing.Chevron,
            )
        }
    }
}
