/*
 * Renders a connector's card, used both inside a chat room and on the full-page route, from the
 * state flows exposed by ConnectorModel. The top-level view loads the model once per model
 * instance, then picks one of two bodies: a compact connected summary with a configure action when
 * the account is connected inside a room, or the descriptive body, access notes and action buttons
 * otherwise. Whether `model.roomId` is null separates the full-page route from the chat bubble and
 * controls which texts, page buttons and button sizes appear. Button clicks build action objects
 * over a ConnectorRunner, and while any run is in progress every action button is disabled.
 */
package life.lifeos.feature.connectorartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ConnectCardFrame
import life.lifeos.core.designsystem.ConnectedAccess
import life.lifeos.core.designsystem.GlyphTile
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SettingsHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SummaryDetail
import life.lifeos.core.designsystem.SummaryHeading
import life.lifeos.core.designsystem.SummaryRights
import life.lifeos.core.designsystem.SummaryStatus
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connectors.ConnectorAccess
import life.lifeos.core.featurekit.connectors.ConnectorMarks
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.featurekit.device.rememberExternalBrowser
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/**
 * Passed as the heading's tag on the card's SummaryHeading.
 */
private const val CONNECTOR_TAG = "connector"

/**
 * The connector card, shown in a chat room and on the full-page route.
 */
@Composable
fun ConnectorStateView(
    model: ConnectorModel,
    services: ConnectorServices,
    browser: ExternalBrowser = rememberExternalBrowser(),
) {
    // `running` holds the run in progress, or null when idle. Here it is read only to hide the
    // page button during sign-in.
    val phase by model.phase.collectAsStateWithLifecycle()
    val running by model.running.collectAsStateWithLifecycle()
    val name = ConnectorMarks.name(LocalLocalizer.current, model.serviceId)
    // The localized service name is inserted into the region label, which becomes the card's
    // accessibility description.
    val regionLabel = text(StringKeys.conversationArtifactsConnectorRegion, mapOf("service" to name))

    // Keyed on the model, so loading reruns only when a different model instance is passed, not on
    // phase changes. The category is loaded after `load()` finishes.
    LaunchedEffect(model) { model.load(); model.loadCategory() }

    // The account + rights, once connected, live under one Settings head.
    val connectedRights = connectedRights(model, phase)
    // A connected card in a room shows the fixed "connected" line instead of the phase-derived
    // subtitle.
    val subtitle =
        if (connectedRights != null) text(StringKeys.conversationArtifactsConnectorStateConnected)
        else connectorSubtitle(model, phase)
    val head = SummaryHeading(
        text = SettingsHead(ConnectorMarks.glyph(model.serviceId), name, subtitle),
        confirmed = false,
        status = chatStatus(phase),
        tag = CONNECTOR_TAG,
    )
    // The full-page route opens from the card itself; `null` hides it so only action buttons remain.
    val openPage: (@Composable () -> Unit)? = when {
        // The sign-in check comes first, so it wins over the room and connected checks. It yields
        // a non-null marker that draws nothing.
        running == ConnectorRun.SignIn -> ({})
        // On the full-page route, or for a connected card, there is no page button in the marker.
        model.roomId == null || connectedRights != null -> null
        else -> ({ OpenPageButton(model) })
    }

    // The semantics description and test tag apply to the whole frame.
    ConnectCardFrame(
        heading = head,
        modifier = Modifier.semantics { contentDescription = regionLabel }.testTag("connector-card"),
        marker = openPage,
    ) {
        if (connectedRights != null) {
            // The account detail exists only in the Ready phase. A null or blank account name
            // drops the row entirely.
            val account = (phase as? ConnectorPhase.Ready)?.view?.account?.takeIf { it.isNotBlank() }
                ?.let { SummaryDetail(text(StringKeys.conversationArtifactsConnectorAccount), it) }
            // Configure reuses `openPage`, the same navigation as the chevron.
            ConnectedAccess(
                account = account,
                rights = connectedRights,
                configure = ChatAction(text(StringKeys.nativeArtifactsConnectorConfigure), "connector-configure", model::openPage),
            )
        } else {
            // Access notes need a Ready view, so they are skipped in every other phase.
            ConnectorBody(model, phase)
            (phase as? ConnectorPhase.Ready)?.let { ConnectorAccessNotes(it.view, model) }
            // A new ConnectorRunner is built on each recomposition. It bundles the model, services
            // and browser that the action objects use.
            ConnectorActions(phase, model, ConnectorRunner(model, services, browser))
        }
    }
}

/** The connected account's rights, or `null` unless the account is connected within a room. */
@Composable
private fun connectedRights(model: ConnectorModel, phase: ConnectorPhase): SummaryRights? {
    // Both conditions are needed. For example, a Ready, Connected view with a null `roomId` (the
    // full-page route) returns null, so that page keeps the normal body and the actions.
    val view = (phase as? ConnectorPhase.Ready)?.view?.takeIf {
        it.state == ConnectorState.Connected && model.roomId != null
    } ?: return null
    // Rights are derived only from the view's scope set, localized with the current localizer.
    return ConnectorRights.of(view.scopeSet, LocalLocalizer.current)
}

@Composable
private fun connectorSubtitle(model: ConnectorModel, phase: ConnectorPhase): String {
    // Reads a flow, so this must run in composition. It collects `category` for every caller,
    // including ConnectorHeader.
    val category by model.category.collectAsStateWithLifecycle()
    val status = ConnectorPresentation.status(phase)
    val scope = status.scope
    // When the status names a scope, its localized text is added as the "scope" argument.
    // Otherwise the status arguments pass through unchanged.
    val args = if (scope == null) status.arguments else status.arguments + ("scope" to text(scope))
    return ConnectorPresentation.subtitle(LocalLocalizer.current, category, text(status.key, args))
}

/** A connection state mapped onto the shared row badge. */
private fun chatStatus(phase: ConnectorPhase): SummaryStatus = when (ConnectorPresentation.tone(phase)) {
    // The Neutral and Muted tones both map to no badge. Only Online and Warning get a badge.
    ConnectorTone.Online -> SummaryStatus.Live
    ConnectorTone.Warning -> SummaryStatus.Attention
    ConnectorTone.Neutral, ConnectorTone.Muted -> SummaryStatus.None
}

/** The navigation out of the chat bubble into the full-page route. */
@Composable
private fun OpenPageButton(model: ConnectorModel) {
    // Icon, accessible label, test id and click handler, in that order.
    IconButton(
        IconName.CHEVRON_RIGHT,
        text(StringKeys.conversationArtifactsConnectorOpenPage),
        "connector-open-page",
        { model.openPage() },
    )
}

/**
 * The connector's identity row — mark, name, the status line, and (in the chat bubble) the way to
 * its page.
 */
@Composable
internal fun ConnectorHeader(model: ConnectorModel, name: String, phase: ConnectorPhase) {
    // Unlike the card head, the header always uses the phase-derived subtitle, even when
    // connected.
    val subtitle = connectorSubtitle(model, phase)
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.step3), verticalAlignment = Alignment.CenterVertically) {
        GlyphTile(ConnectorMarks.glyph(model.serviceId), Modifier.testTag("connector-mark"), Palette.ink, Metrics.iconSizeCompact)
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Spacing.section)) {
            LifeOSText(name, TextStyle.LabelL, color = Palette.ink)
            LifeOSText(subtitle, TextStyle.Label, modifier = Modifier.testTag("connector-state"), color = stateColor(ConnectorPresentation.tone(phase)))
        }
        // The chevron depends only on being in a room, not on connection state or a running
        // sign-in.
        if (model.roomId != null) OpenPageButton(model)
    }
}

@Composable
private fun ConnectorBody(model: ConnectorModel, phase: ConnectorPhase) {
    // Order is about, access, then trust. The trust line always shows.
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
        // About shows only on the full-page route, not in the chat bubble.
        if (model.roomId == null) serviceText(model.serviceId, "about")?.let { BodyText(it) }
        // Access guidance shows only in the phases that call for it.
        serviceText(model.serviceId, "access")?.takeIf { ConnectorPresentation.showsAccess(phase) }?.let {
            BodyText(it, Modifier.testTag("connector-access"))
        }
        BodyText(text(StringKeys.conversationArtifactsConnectorTrust), Modifier.testTag("connector-trust"))
    }
}

@Composable
private fun BodyText(text: String, modifier: Modifier = Modifier) {
    // All body copy shares the small, secondary-ink style.
    LifeOSText(text, TextStyle.BodyS, modifier, color = Palette.inkSecondary)
}

@Composable
internal fun ConnectorActions(phase: ConnectorPhase, model: ConnectorModel, runner: ConnectorRunner) {
    // `recipient` feeds the disconnect warning, and `refusal` gates which actions stay enabled.
    val recipient by model.recipient.collectAsStateWithLifecycle()
    val refusal by model.refusal.collectAsStateWithLifecycle()
    val view = (phase as? ConnectorPhase.Ready)?.view
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        (phase as? ConnectorPhase.Refused)?.let {
            // A Refused phase and a separate `refusal` value can both be present, so both error
            // lines may show at once.
            InlineStatus(text = LocalLocalizer.current.message(it.error), modifier = Modifier.testTag("connector-refused"), tone = InlineStatusTone.Error)
        }
        refusal?.let {
            InlineStatus(text = LocalLocalizer.current.message(it.error), modifier = Modifier.testTag("connector-failure"), tone = InlineStatusTone.Error)
        }
        // The disconnect warning sits right before the button it guards; sign-in actions also need `canConnect`.
        for (action in ConnectorPresentation.actions(phase)) {
            // The warning is emitted inside the loop, so it lands directly above the Disconnect
            // button. It needs a Ready view.
            if (action == ConnectorAction.Disconnect && view != null && ConnectorAccess.warnsAboutAllAgents(view, recipient)) {
                InfoNote(text(StringKeys.conversationArtifactsConnectorDisconnectAllAgents), Modifier.testTag("connector-disconnect-warning"))
            }
            // Outside the Ready phase `view` is null, so `canConnect` is not checked and sign-in
            // actions are not denied here.
            val denied = action.run == ConnectorRun.SignIn && view != null && !ConnectorAccess.canConnect(view)
            // Both checks must pass. A sign-in the account can't perform, or an action
            // `allowsAfter` rejects given the current refusal, is disabled.
            ActionButton(action, runner, allowed = !denied && ConnectorPresentation.allowsAfter(refusal, action))
        }
    }
}

@Composable
private fun ActionButton(action: ConnectorAction, runner: ConnectorRunner, allowed: Boolean) {
    // Each button collects `running` itself, so busy and enabled states track the run as it
    // changes.
    val running by runner.model.running.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // For busy, the null check matters: if an action's `run` were null while idle, `null == null`
    // would mark it busy. Enabled requires `allowed`, no run in progress at all, and not
    // ComingSoon, so a busy run disables every button. Connecting actions use the runner's
    // `connectTitle` and fall back to the action's own title key when that is null.
    LifeOSButton(
        title = (if (action.connects) runner.connectTitle else null) ?: text(action.titleKey),
        testId = action.testId,
        onClick = {
            when (action) {
                ConnectorAction.ComingSoon -> Unit
                // Retry and Disconnect run on the composition scope, which is cancelled when this
                // button leaves composition.
                ConnectorAction.Retry -> scope.launch { ConnectorLoadAction(runner)() }
                // Sign-in is launched on `services.signIns`, not on the composition scope.
                ConnectorAction.Connect, ConnectorAction.Reconnect -> runner.services.signIns.launch { ConnectorConnectAction(runner)() }
                ConnectorAction.Disconnect -> scope.launch { ConnectorDisconnectAction(runner)() }

            }
        },
        kind = if (action.primary) ButtonKind.Primary else ButtonKind.Secondary,
        size = if (runner.model.roomId != null) ButtonSize.Compact else ButtonSize.Regular,
        busy = running != null && running == action.run,
        fullWidth = true,
        enabled = allowed && running == null && action != ConnectorAction.ComingSoon,
    )
}

/**
 * Returns a theme color for the status line.
 */
@Composable
@ReadOnlyComposable
private fun stateColor(tone: ConnectorTone): Color = when (tone) {
    // Warnings stand out; every other tone is muted.
    ConnectorTone.Warning -> Palette.warning
    else -> Palette.inkMuted
}

/**
 * Returns null when ConnectorMarks has no text for that service and field. Callers then skip the
 * row.
 */
@Composable
@ReadOnlyComposable
internal fun serviceText(serviceId: String, field: String): String? =
    ConnectorMarks.serviceText(LocalLocalizer.current, serviceId, field)
