/*
 * Renders a full-screen sheet for one agent link under an integration and sends each control's
 * action to IntegrationsModel. Both composables collect the model's state: busy blocks dismissal
 * and the action controls, and failure appears as an inline error. Make-default, pause and resume
 * launch coroutines in a composition scope. Ceiling saves and revocation are passed as model calls
 * to CeilingEditor and IntegrationConfirm. Revocation takes two steps: the revoke button sets a
 * local flag, and that flag shows the confirmation until its onClose clears it.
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
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.contracts.HermesLinkOutboundPauseReason
import life.lifeos.core.contracts.HermesLinkState
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerLine
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.hermes.CeilingEditor
import life.lifeos.feature.settings.support.ScrollingForm

/**
 * Sheet for one agent under an integration: its chat, default choice,
 * pause state, ceiling and revocation.
 */
@Composable
fun IntegrationAgentSheet(
    integration: HermesIntegration,
    link: HermesLink,
    model: IntegrationsModel,
    actions: AgentSheetActions,
) {
    // Both this sheet and AgentPause read busy and failure from this state, so a model call
    // started here disables controls in both places.
    val state by model.state.collectAsStateWithLifecycle()
    // Coroutines launched by the make-default button belong to this scope, which ends when the
    // sheet leaves composition.
    val scope = rememberCoroutineScope()

    // Keyed on the link id, so opening the sheet for a different link starts with no confirmation
    // showing. For the same link, the flag survives recomposition.
    var revoking by remember(link.id) { mutableStateOf(false) }

    val localizer = LocalLocalizer.current
    // Localized integration kind name, passed into the claim hint text.
    val kind = text(IntegrationKinds.name(integration.kind))
    val close = actions.close
    // Dismissal is turned off while the model reports busy, so the sheet cannot be closed during a
    // pending call.
    LifeOSSheet(
        onDismiss = close,
        modifier = Modifier.testTag("agent-integration-agent"),
        style = SheetStyle(presentation = SheetPresentation.Screen),
        head = SheetHead(
            title = link.name,
            subtitle = if (link.state == HermesLinkState.Revoked) {
                // A revoked link shows the revoked label in place of the usual agent summary.
                text(StringKeys.settingsHermesRevoked)
            } else {
                IntegrationSummary.agent(integration, link, localizer)
            },
            closeTestId = "agent-integration-agent-close",
        ),
        dismissible = !state.busy,
    ) { _ ->
        ScrollingForm(Modifier.weight(1f, fill = false), false) {
            // The claim warning depends only on IntegrationStages.claimPending, so it can appear
            // even for a revoked link.
            if (IntegrationStages.claimPending(integration, link)) {
                Banner(
                    text = text(StringKeys.nativeAgentIntegrationsWizardClaimRerun),
                    testId = "agent-integration-agent-claim",
                    tone = BannerTone.Warning,
                    lines = listOf(
                        BannerLine(
                            text(
                                StringKeys.nativeAgentIntegrationsAgentClaimHint,
                                mapOf(
                                    "agent" to link.name,
                                    "kind" to kind,
                                ),
                            ),
                            testId = "agent-integration-agent-claim-hint",
                        ),
                    ),
                )
            }

            // The model failure is hidden while the revoke confirmation is open. The revoke button
            // also clears any earlier failure before opening it.
            if (!revoking) {
                // A null failure renders nothing here.
                state.failure?.let {
                    InlineStatus(
                        localizer.message(it),
                        modifier = Modifier.testTag("agent-integration-agent-error"),
                        tone = InlineStatusTone.Error,
                    )
                }
            }

            // The name row always offers Open chat. The default note appears only when isDefault
            // is exactly true; a null value counts as not default.
            SectionCard {
                ListRow(
                    title = link.name,
                    testId = "agent-integration-agent-name",
                    onClick = null,
                    sub = text(StringKeys.nativeAgentIntegrationsAgentDefaultNote)
                        .takeIf { link.isDefault == true },
                    trailing = RowTrailing.Button(
                        title = text(StringKeys.settingsHermesOpenChat),
                        testId = "agent-integration-agent-chat",
                        onClick = remember(actions, link) {
                            { actions.openChat(link.roomId) }
                        },
                    ),
                )
                // Make-default is offered only for a live, non-default agent
                // whose token is accepted, when the integration has more than
                // one live agent.
                val tokenRejected = link.outboundPauseReason ==
                    HermesLinkOutboundPauseReason.PeerUnauthorized
                // Example: an integration with two live agents, where this link is unrevoked, has
                // no PeerUnauthorized pause and has isDefault false or null, shows the row. With
                // only one live agent it is hidden.
                if (link.state != HermesLinkState.Revoked &&
                    !tokenRejected &&
                    link.isDefault != true &&
                    IntegrationStages.live(integration).size > 1
                ) {
                    // The row is disabled while busy, but its trailing button has no enabled
                    // argument of its own here.
                    ListRow(
                        title = text(StringKeys.nativeAgentIntegrationsAgentMakeDefault),
                        onClick = null,
                        sub = text(StringKeys.nativeAgentIntegrationsAgentMakeDefaultHint),
                        testId = "agent-integration-agent-default-row",
                        enabled = !state.busy,
                        trailing = RowTrailing.Button(
                            title = text(StringKeys.nativeAgentIntegrationsAgentMakeDefault),
                            testId = "agent-integration-agent-default",
                            onClick = remember(scope, model, integration, link) {
                                {
                                    // The call runs inside a coroutine of the sheet's scope, not
                                    // on the click's thread of control directly.
                                    scope.launch {
                                        model.makeDefault(integration.id, link.id)
                                    }
                                }
                            },
                        ),
                    )
                }
            }

            // Pause, ceiling and revoke controls all disappear once the link is revoked.
            if (link.state != HermesLinkState.Revoked) {
                AgentPause(integration = integration, link = link, model = model)

                // The save lambda passes the link's current ceiling revision. A null revision is
                // sent as 0L, and a revision of 3 is sent as 3L. The lambda is remembered per
                // model and link, so it reads the revision held by that link instance.
                CeilingEditor(
                    link = link,
                    busy = state.busy,
                    kind = integration.kind,
                    save = remember(model, link) {
                        { ceiling ->
                            model.ceiling(
                                linkId = link.id,
                                ceiling = ceiling,
                                revision = link.ceilingRevision?.toLong() ?: 0L,
                            )
                        }
                    },
                )

                // This button never calls the model. It only clears the old failure and opens the
                // confirmation, and the actual revocation runs from the confirmation's submit.
                LifeOSButton(
                    title = text(StringKeys.nativeAgentIntegrationsAgentRevoke),
                    testId = "agent-integration-agent-revoke",
                    onClick = {
                        model.clearFailure()
                        revoking = true
                    },
                    kind = ButtonKind.Danger,
                    enabled = !state.busy,
                )
            }
        }
    }

    // The confirmation is composed after the sheet, outside its content. Its submit calls
    // revokeAgent for this link, and closing it resets the flag so the failure line can show
    // again.
    if (revoking) {
        IntegrationConfirm(
            copy = ConfirmCopy(
                title = text(
                    StringKeys.nativeAgentIntegrationsAgentRevokeTitle,
                    mapOf("agent" to link.name),
                ),
                lines = listOf(text(StringKeys.nativeAgentIntegrationsAgentRevokeHint)),
                submit = text(StringKeys.nativeAgentIntegrationsAgentRevoke),
            ),
            model = model,
            submit = remember(model, link) { { model.revokeAgent(link.id) } },
            onClose = { revoking = false },
        )
    }
}

/**
 * Pause controls for one agent: explains the pause when the integration or a
 * rejected token holds it, otherwise offers resume for a paused agent or a
 * pause button.
 */
@Composable
private fun AgentPause(
    integration: HermesIntegration,
    link: HermesLink,
    model: IntegrationsModel,
) {
    // This function collects the state again rather than taking it as a parameter, so its busy
    // flag tracks the same model independently.
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val kind = text(IntegrationKinds.name(integration.kind))
    // Branch order sets priority: an integration-wide pause outranks a rejected token, which
    // outranks the agent's own pause. Example: if the integration and this link are both paused,
    // only the integration hint shows and there is no resume button.
    when {
        integration.outboundPaused ->
            InlineStatus(
                text(
                    StringKeys.nativeAgentIntegrationsCardPausedHint,
                    mapOf("integration" to integration.name),
                ),
                modifier = Modifier.testTag("agent-integration-agent-paused-by-integration"),
            )
        // A rejected token shows a warning with no pause or resume control, since neither branch
        // below is reached.
        link.outboundPauseReason == HermesLinkOutboundPauseReason.PeerUnauthorized ->
            InlineStatus(
                text(
                    StringKeys.nativeAgentIntegrationsBannerTokenRejectedHint,
                    mapOf("kind" to kind),
                ),
                modifier = Modifier.testTag("agent-integration-agent-token-rejected"),
                tone = InlineStatusTone.Warning,
            )
        // outboundPaused is compared with true, so a null value falls through to the pause button.
        link.outboundPaused == true ->
            SectionCard {
                // Resume calls pauseAgent with false. The row, including its button, is disabled
                // while busy.
                ListRow(
                    title = text(StringKeys.nativeAgentIntegrationsAgentPaused),
                    testId = "agent-integration-agent-paused",
                    onClick = null,
                    sub = text(
                        StringKeys.nativeAgentIntegrationsComposerPaused,
                        mapOf("agent" to link.name),
                    ),
                    leading = RowLeading.Icon(IconName.PAUSE),
                    trailing = RowTrailing.Button(
                        title = text(StringKeys.nativeAgentIntegrationsAgentResume),
                        testId = "agent-integration-agent-resume",
                        onClick = remember(scope, model, link) {
                            { scope.launch { model.pauseAgent(link.id, false) } }
                        },
                    ),
                    enabled = !state.busy,
                )
            }

        else ->
            LifeOSButton(
                title = text(StringKeys.nativeAgentIntegrationsAgentPause),
                testId = "agent-integration-agent-pause",
                onClick = remember(scope, model, link) {
                    { scope.launch { model.pauseAgent(link.id, true) } }
                },
                kind = ButtonKind.Outline,
                busy = state.busy,
                fullWidth = true,
            )
    }
}
