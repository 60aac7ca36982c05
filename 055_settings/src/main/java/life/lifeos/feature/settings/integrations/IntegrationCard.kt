/*
 * Renders the detail screen for one integration as a column of composables: header, stage banner,
 * model failure, linked agents and controls, all reading the shared state of the given
 * IntegrationsModel. CardControls reports the user's pick through a callback. IntegrationCard
 * sends the wizard pick out through actions.wizard and keeps the token and revoke picks in a local
 * sheet variable, which the final when block turns into a token sheet or a confirm dialog. Once
 * the integration is revoked, the banner and controls are skipped, leaving a read-only header and
 * agent list. Pause and resume run as coroutines on the composition's scope, and the model's busy
 * flag disables buttons while work runs.
 */
package life.lifeos.feature.settings.integrations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesLinkState
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerLine
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.strings.StringKeys

/** The open integration's detail view: header row, stage banner with the next
 *  action, its agents, and the pause / token / revoke controls. */
@Composable
fun IntegrationCard(integration: HermesIntegration, model: IntegrationsModel, actions: CardActions) {
    val state by model.state.collectAsStateWithLifecycle()
    // Keyed on integration.id, so opening a different integration starts with no sheet rather than
    // carrying over a token or revoke sheet from the previous one.
    var sheet by remember(integration.id) { mutableStateOf<CardSheet?>(null) }
    // Decided from the integration's own state, not from its links; it hides both the stage banner
    // and every control below.
    val revoked = integration.state == HermesLinkState.Revoked
    val localizer = LocalLocalizer.current

    // The back button is drawn in every state, including revoked.
    LifeOSButton(text(StringKeys.nativeAgentIntegrationsCardBack), onClick = actions.back, kind = ButtonKind.Text,
        icon = IconName.ARROW_LEFT, testId = "agent-integration-back")

    SectionCard(modifier = Modifier.testTag("agent-integration-card")) {
        ListRow(
            title = integration.name,
            testId = "agent-integration-title",
            onClick = null,
            sub = if (revoked) text(StringKeys.settingsHermesRevoked)
            else IntegrationSummary.integration(integration, localizer),
            leading = RowLeading.Avatar(PersonAvatar.agent(integration.id, integration.name, null)),
            trailing = RowTrailing.Value(text(IntegrationKinds.name(integration.kind))),
        )
    }

    // The banner's action uses the same actions.wizard callback as the Add agents button, so both
    // paths open the externally hosted wizard.
    if (!revoked) StageBanner(integration, actions.wizard)

    // The failure comes from model-wide state rather than from this integration, so an error
    // raised by any model call made through this card shows here.
    state.failure?.let { error ->
        InlineStatus(localizer.message(error), Modifier.testTag("agent-integration-error"),
            tone = InlineStatusTone.Error)
    }

    // The whole agents card is omitted when there are no links, instead of drawing an empty
    // section.
    if (integration.links.isNotEmpty()) {
        SectionCard(modifier = Modifier.testTag("agent-integration-agents"),
            title = text(StringKeys.nativeAgentIntegrationsCardAgents)) {
            integration.links.forEach { link ->
                val linkRevoked = link.state == HermesLinkState.Revoked
                ListRow(
                    title = link.name,
                    testId = "agent-integration-agent-row",
                    onClick = { actions.agent(link.id) },
                    sub = if (linkRevoked) text(StringKeys.settingsHermesRevoked)
                    else IntegrationSummary.agent(integration, link, localizer),
                    leading = RowLeading.Avatar(PersonAvatar.agent(integration.id, link.name, null)),
                    trailing = RowTrailing.Chevron,
                )
            }
        }
    }

    // The wizard is hosted outside the card; the other sheets open in place.
    if (!revoked) CardControls(integration, model) {
        // Wizard is never stored in sheet, which is why the when block below treats it the same as
        // null.
        if (it == CardSheet.Wizard) {
            actions.wizard()
        } else {
            sheet = it
        }
    }

    // The when is exhaustive over the nullable enum, so adding a CardSheet value forces a decision
    // here.
    when (sheet) {
        CardSheet.Token -> BootstrapTokenSheet(integration, model, actions.copy) { sheet = null }
        CardSheet.Revoke -> {
            // The revoke copy is rebuilt on each recomposition while the dialog is open; the title
            // substitutes the integration's name under the "integration" key.
            val copy = ConfirmCopy(
                title = text(StringKeys.nativeAgentIntegrationsCardRevokeTitle,
                    mapOf("integration" to integration.name)),
                lines = listOf(text(StringKeys.nativeAgentIntegrationsCardRevokeTokens),
                    text(StringKeys.nativeAgentIntegrationsCardRevokeWrite),
                    text(StringKeys.nativeAgentIntegrationsCardRevokeHistory)),
                submit = text(StringKeys.nativeAgentIntegrationsCardRevoke),
            )
            // onClose only clears sheet; the revoke request itself is the lambda that calls
            // model.revoke with this integration's id.
            IntegrationConfirm(copy, model, { model.revoke(integration.id) }, onClose = { sheet = null })
        }
        CardSheet.Wizard, null -> Unit
    }
}

@Composable
private fun CardControls(integration: HermesIntegration, model: IntegrationsModel, open: (CardSheet) -> Unit) {
    val state by model.state.collectAsStateWithLifecycle()
    val stage = IntegrationStages.stage(integration)
    val pickable = IntegrationStages.pickable(integration)
    // Add agents appears only for pickable integrations in Ready or ClaimPending; in
    // AwaitingConnect or SelectionPending the stage banner's action reaches the wizard instead.
    if (pickable && (stage == IntegrationStage.Ready || stage == IntegrationStage.ClaimPending)) {
        LifeOSButton(text(StringKeys.nativeAgentIntegrationsCardAddAgents),
            onClick = { open(CardSheet.Wizard) }, kind = ButtonKind.Outline, testId = "agent-integration-add")
    }
    // Placed between the add and token buttons; it decides on its own whether to render anything.
    IntegrationPause(integration, model)
    // The bootstrap token needs both a pickable integration and a recorded connectedAt; a pickable
    // but never-connected integration shows no token button.
    if (pickable && integration.connectedAt != null) {
        LifeOSButton(text(StringKeys.nativeAgentIntegrationsCardBootstrapToken),
            onClick = { open(CardSheet.Token) }, kind = ButtonKind.Outline,
            enabled = !state.busy, testId = "agent-integration-bootstrap")
    }
    // Revoke is shown for every integration that reaches this composable, but is disabled while
    // the model is busy.
    LifeOSButton(text(StringKeys.nativeAgentIntegrationsCardRevoke), onClick = { open(CardSheet.Revoke) },
        kind = ButtonKind.Danger, enabled = !state.busy, testId = "agent-integration-revoke")
}

/** Stage copy inside the open card: connect / select what's pending, and the
 *  claim gap when a connected kind still has unclaimed agents. */
@Composable
private fun StageBanner(integration: HermesIntegration, onWizard: () -> Unit) {
    // The localized kind name is computed once and substituted as "kind" into whichever banner is
    // chosen.
    val kind = text(IntegrationKinds.name(integration.kind))
    val stage = IntegrationStages.stage(integration)
    when (stage) {
        IntegrationStage.AwaitingConnect, IntegrationStage.SelectionPending -> {
            // One flag picks the title, action label and hint, so the two stages share one banner
            // layout.
            val awaiting = stage == IntegrationStage.AwaitingConnect
            Banner(
                text = text(if (awaiting) StringKeys.nativeAgentIntegrationsCardAwaitingTitle
                else StringKeys.nativeAgentIntegrationsCardSelectTitle, mapOf("kind" to kind)),
                testId = "agent-integration-stage",
                action = BannerAction(
                    text(if (awaiting) StringKeys.nativeAgentIntegrationsCardContinue
                    else StringKeys.nativeAgentIntegrationsCardSelect),
                    "agent-integration-wizard", onClick = onWizard),
                lines = listOf(BannerLine(
                    text(if (awaiting) StringKeys.nativeAgentIntegrationsCardAwaitingHint
                    else StringKeys.nativeAgentIntegrationsCardSelectHint, mapOf("kind" to kind)),
                    testId = "agent-integration-stage-hint")))
        }
        IntegrationStage.ClaimPending -> {
            // Names of unclaimed agents are joined with a comma and space; two agents named A and
            // B become "A, B".
            val unclaimed = IntegrationStages.unclaimed(integration).joinToString(", ") { it.name }
            Banner(
                text = text(StringKeys.nativeAgentIntegrationsWizardClaimRerun),
                testId = "agent-integration-stage",
                tone = BannerTone.Warning,
                lines = listOf(BannerLine(
                    text(StringKeys.nativeAgentIntegrationsCardClaimHint,
                        mapOf("kind" to kind, "agents" to unclaimed)),
                    testId = "agent-integration-stage-hint")))
        }
        // Ready and Revoked show no banner.
        IntegrationStage.Ready, IntegrationStage.Revoked -> Unit
    }
}

/** Pauses or resumes the integration's outbound channel; hidden for
 *  inbound-only integrations and ones without live agents. */
@Composable
private fun IntegrationPause(integration: HermesIntegration, model: IntegrationsModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The state and scope are obtained before this early return. An inbound-only integration, or
    // one with zero live agents, renders nothing here.
    if (IntegrationStages.reach(integration) == IntegrationReach.InboundOnly
        || IntegrationStages.live(integration).isEmpty()) return
    if (!integration.outboundPaused) {
        LifeOSButton(text(StringKeys.nativeAgentIntegrationsCardPause),
            onClick = { scope.launch { model.pauseIntegration(integration.id, true) } },
            kind = ButtonKind.Outline, busy = state.busy, fullWidth = true, testId = "agent-integration-pause")
    } else {
        // While paused, the pause button is replaced by a row that names the integration and
        // offers resume, disabled while the model is busy.
        SectionCard {
            ListRow(
                title = text(StringKeys.nativeAgentIntegrationsCatalogReachPaused),
                testId = "agent-integration-paused",
                onClick = null,
                sub = text(StringKeys.nativeAgentIntegrationsCardPausedHint,
                    mapOf("integration" to integration.name)),
                leading = RowLeading.Icon(IconName.PAUSE),
                trailing = RowTrailing.Button(text(StringKeys.nativeAgentIntegrationsAgentResume),
                    "agent-integration-resume", { scope.launch { model.pauseIntegration(integration.id, false) } }),
                enabled = !state.busy,
            )
        }
    }
}
