/*
 * Shows the detail sheet for one link: a status card with its last-use time and an open-chat row,
 * feedback from the model, then controls chosen by the link's raw state string. The sheet, its
 * live controls and the confirmation dialog each collect the shared model state themselves, and
 * most actions are disabled while its busy flag is set. Token rotation, revoke and peer removal
 * never call the model directly. They set a confirmation value held by the sheet, which shows
 * HermesConfirm, and only that dialog's confirm button launches the model call and then clears the
 * value.
 */
package life.lifeos.feature.settings.hermes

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
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.ScrollingForm

/** Detail sheet for an existing link: state, live controls, pending setup and confirmations. */
@Composable
fun HermesDetailSheet(link: HermesLink, model: HermesModel, onClose: () -> Unit) {
    // The state is collected with the lifecycle, so the sheet recomposes whenever the model emits
    // while the screen is at least started.
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val services = LocalAppServices.current
    // Keyed on link.id, so an open confirmation is dropped to null when the sheet is given a
    // different link.
    var confirmation by remember(link.id) { mutableStateOf<HermesConfirmation?>(null) }
    // Read once per composition and used to gate both the pause notice and the ceiling card below.
    val agentIntegrations = agentIntegrationsServed()
    LifeOSSheet(
        onDismiss = onClose,
        style = SheetStyle(presentation = SheetPresentation.Screen),
        head = SheetHead(
            title = link.name,
            closeTestId = "hermes-link-close",
        ),
    ) { _ ->
        ScrollingForm(Modifier.weight(1f, fill = false), false) {
            SectionCard(
                title = link.name,
                content = {
                    ListRow(
                        onClick = null,
                        title = hermesStateTitle(link.state.raw),
                        sub = link.lastUsedAt?.let {
                            // With no lastUsedAt the row has no subtitle; otherwise the time is
                            // formatted by absoluteTime and passed as the "time" placeholder.
                            text(StringKeys.settingsHermesLastUsed, mapOf("time" to absoluteTime(it)))
                        },
                        testId = "hermes-link-state",
                    )
                    // Opens the link's chat and closes the sheet.
                    ListRow(
                        title = text(StringKeys.settingsHermesOpenChat),
                        onClick = {
                            services.navigator?.push(ConversationRoute(link.roomId))
                            onClose()
                        },
                        testId = "hermes-open-chat",
                        trailing = RowTrailing.Chevron,
                    )
                },
                modifier = Modifier.testTag("hermes-link-card"),
            )
            // The callback reloads the whole model in the sheet's own coroutine scope.
            HermesFeedback(state) { scope.launch { model.load() } }
            // The pause notice is only shown where agent integrations are served.
            if (agentIntegrations) {
                HermesPauseNotice(link, model)
            }

            when {
                // Branches compare the raw state string. A revoked link only gets the cleanup note
                // and a retry button; any value other than "revoked", "pending" or "active" adds
                // nothing below the feedback.
                link.state.raw == "revoked" -> {
                    // Shown while a cleanup is pending for this link or a peer is still set.
                    if (link.id in state.cleanupPending || link.peerUrl != null) {
                        InfoNote(
                            text(StringKeys.nativeSettingsHermesCleanupPending),
                            Modifier.testTag("hermes-cleanup-pending"),
                        )
                    }
                    // Retrying goes through the same Revoke confirmation as the first revoke, so
                    // the dialog calls model.revoke again.
                    LifeOSButton(
                        text(StringKeys.settingsHermesRetryRevoke),
                        onClick = { confirmation = HermesConfirmation.Revoke },
                        testId = "hermes-revoke-retry",
                        kind = ButtonKind.Danger,
                        enabled = !state.busy,
                    )
                }
                link.state.raw == "pending" || link.state.raw == "active" -> {
                    // The controls report the chosen confirmation back through this lambda, so the
                    // dialog is always owned by the sheet and not by the controls.
                    HermesLiveControls(link, model) { confirmation = it }
                    // The pairing setup is shown only for the link it belongs to.
                    if (state.setup?.linkId == link.id) {
                        HermesSetupContent(model)
                    }
                    // Peer removal is routed through the RemovePeer confirmation rather than being
                    // called at once.
                    HermesPeerFields(
                        link,
                        model,
                        remove = { confirmation = HermesConfirmation.RemovePeer },
                    )
                    if (agentIntegrations) HermesCeilingCard(link, model)
                }
                else -> {}
            }
        }
    }

    // The dialog is composed after the sheet and outside it, and it is shown whenever a
    // confirmation is set, whichever state branch is active.
    confirmation?.let { confirm ->
        HermesConfirm(link, model, confirm) { confirmation = null }
    }
}

/**
 * Availability, new-code, rotate and revoke controls for a pending or active link; only the first
 * two call the model themselves.
 */
@Composable
private fun HermesLiveControls(
    link: HermesLink,
    model: HermesModel,
    confirm: (HermesConfirmation) -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    // This scope is cancelled when these controls leave composition, for example when the link's
    // state becomes revoked, and that cancels any availability or code call still running in it.
    val scope = rememberCoroutineScope()
    // The switch is disabled while busy or when no peer is set.
    SectionCard {
        ListRow(
            onClick = null,
            title = text(StringKeys.settingsHermesAvailableToAgents),
            sub = text(StringKeys.settingsHermesAvailableToAgentsHint),
            testId = "hermes-available-to-agents",
            trailing = RowTrailing.Switch(
                checked = link.availableToAgents,
                onCheckedChange = { value -> scope.launch { model.availability(link.id, value) } },
            ),
            enabled = !state.busy && link.peerUrl != null,
        )
    }
    // Issuing a new code runs directly with no confirmation, unlike the rotate and revoke buttons
    // below.
    LifeOSButton(
        text(StringKeys.settingsHermesNewCode),
        onClick = { scope.launch { model.code(link.id) } },
        testId = "hermes-new-code",
        kind = ButtonKind.Secondary,
        fullWidth = true,
        enabled = !state.busy,
    )
    InfoNote(text(StringKeys.nativeSettingsHermesNewCodeHint))
    // Rotation only records the Rotate confirmation through the callback; HermesConfirm later
    // calls model.token.
    LifeOSButton(
        text(StringKeys.settingsHermesNewToken),
        onClick = { confirm(HermesConfirmation.Rotate) },
        testId = "hermes-new-token",
        kind = ButtonKind.Secondary,
        enabled = !state.busy,
    )
    LifeOSButton(
        text(StringKeys.settingsHermesRevoke),
        onClick = { confirm(HermesConfirmation.Revoke) },
        testId = "hermes-revoke",
        kind = ButtonKind.Danger,
        enabled = !state.busy,
    )
}

/**
 * One dialog serves all three confirmation kinds; each `when` picks the title, message and button
 * text for the given kind, and the title fills the "name" placeholder with the link's name.
 */
@Composable
private fun HermesConfirm(
    link: HermesLink,
    model: HermesModel,
    kind: HermesConfirmation,
    onClose: () -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // All three kinds are marked destructive, and cancel closes the dialog without calling the
    // model.
    ConfirmDialog(
        DialogText(
            title = text(
                when (kind) {
                    HermesConfirmation.Rotate -> StringKeys.settingsHermesRotateTitle
                    HermesConfirmation.Revoke -> StringKeys.settingsHermesRevokeTitle
                    HermesConfirmation.RemovePeer ->
                        StringKeys.nativeSettingsHermesRemovePeerTitle
                },
                mapOf("name" to link.name),
            ),
            message = text(
                when (kind) {
                    HermesConfirmation.Rotate -> StringKeys.settingsHermesRotateHint
                    HermesConfirmation.Revoke -> StringKeys.settingsHermesRevokeHint
                    HermesConfirmation.RemovePeer -> StringKeys.nativeSettingsHermesRemovePeerHint
                },
            ),
        ),
        confirm = DialogAction(
            text(
                when (kind) {
                    HermesConfirmation.Rotate -> StringKeys.settingsHermesNewToken
                    HermesConfirmation.Revoke -> StringKeys.settingsHermesRevoke
                    HermesConfirmation.RemovePeer -> StringKeys.settingsHermesRemovePeer
                },
            ),
            onClick = {
                scope.launch {
                    when (kind) {
                        // The model call runs to completion before onClose clears the
                        // confirmation, so the dialog stays open while the call is in progress.
                        HermesConfirmation.Rotate -> model.token(link.id)
                        HermesConfirmation.Revoke -> model.revoke(link.id)
                        HermesConfirmation.RemovePeer -> model.removePeer(link.id)
                    }
                    // Clearing the confirmation removes this dialog and its scope, which is why
                    // this step comes last in the launched block.
                    onClose()
                }
            },
            destructive = true,
            testId = "hermes-confirm-submit",
        ),
        cancel = DialogAction(
            text(StringKeys.commonCancel),
            onClick = onClose,
            testId = "hermes-confirm-cancel",
        ),
        modifier = Modifier.testTag("hermes-confirm"),
    )
}
