/*
 * Builds the Gmail connector page's footer in Compose: a padded column of inline statuses followed
 * by action buttons. GmailPending handles the connector phases, showing a loading or unavailable
 * status and leaving the buttons to ConnectorActions, while GmailFooter reads failure flows from
 * the page model and hands the buttons to GmailButtons. GmailButtons picks its buttons from the
 * GmailChoice flags and enables them only while no connector run or mailbox assignment is in
 * progress. Sign-in work launches in the runner's sign-in scope, but disconnect and assign launch
 * in the composition's scope, which is cancelled when the footer leaves composition.
 */
package life.lifeos.feature.connectorartifact.gmail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connectors.ConnectorMarks
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.connectorartifact.ConnectorAction
import life.lifeos.feature.connectorartifact.ConnectorActions
import life.lifeos.feature.connectorartifact.ConnectorPhase
import life.lifeos.feature.connectorartifact.ConnectorPresentation
import life.lifeos.feature.connectorartifact.ConnectorRun
import life.lifeos.feature.connectorartifact.ConnectorRunner

/** Footer while the connector is loading, refused or unavailable. */
@Composable
fun GmailPending(phase: ConnectorPhase, runner: ConnectorRunner) {
    GmailFooterColumn {
        // Loading gets a loading status and Refused gets none, leaving only the actions; every
        // other phase is reported as unavailable.
        if (phase == ConnectorPhase.Loading) {
            InlineStatus(
                text(StringKeys.conversationArtifactsConnectorStateLoading),
                modifier = Modifier.testTag("connector-loading"),
                tone = InlineStatusTone.Loading,
            )
        } else if (phase !is ConnectorPhase.Refused) {
            InlineStatus(
                text(StringKeys.conversationArtifactsConnectorStateUnavailable),
                modifier = Modifier.testTag("connector-unavailable"),
                tone = InlineStatusTone.Error,
            )
        }
        // The actions draw under whichever status was chosen, for every phase, using the runner's
        // own model.
        ConnectorActions(phase, runner.model, runner)
    }
}

/** Footer for a connector that is not offered: a status only. */
@Composable
fun GmailNotOffered() {
    GmailFooterColumn { connectorNotOfferedStatus() }
}

/** Failure statuses plus the connect, disconnect and mailbox controls. */
@Composable
fun GmailFooter(model: GmailPageModel, choice: GmailChoice, runner: ConnectorRunner) {
    // Both flows are collected only while the lifecycle is at least STARTED, so the statuses stop
    // updating in the background.
    val refusal by model.connector.refusal.collectAsStateWithLifecycle()
    val assignFailure by model.assignFailure.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    GmailFooterColumn {
        // Each status appears only while its value is non-null, and both can show at once, refusal
        // first.
        refusal?.let { faulted ->
            InlineStatus(
                localizer.message(faulted.error),
                modifier = Modifier.testTag("connector-failure"),
                tone = InlineStatusTone.Error,
            )
        }
        assignFailure?.let { failure ->
            InlineStatus(
                localizer.message(failure),
                modifier = Modifier.testTag("connector-assign-failure"),
                tone = InlineStatusTone.Error,
            )
        }
        GmailButtons(model, choice, runner)
    }
}

@Composable
private fun GmailButtons(model: GmailPageModel, choice: GmailChoice, runner: ConnectorRunner) {
    val running by model.connector.running.collectAsStateWithLifecycle()
    // Refusal is collected again here because it gates both connect and disconnect.
    val refusal by model.connector.refusal.collectAsStateWithLifecycle()
    val assigning by model.assigning.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val name = ConnectorMarks.name(LocalLocalizer.current, "gmail")
    // Any active run or assignment disables every button; for example, during a sign-in all
    // buttons are off while only the connect button shows as busy.
    val idle = running == null && !assigning
    // Connecting needs an idle connector and a refusal that still allows the connect action.
    val connectAllowed = idle && ConnectorPresentation.allowsAfter(refusal, ConnectorAction.Connect)
    // Sign-in runs in the runner's sign-in scope, not the composition's.
    val connect = remember(runner, model, choice) {
        { runner.services.signIns.launch { model.connector.connect(runner.browser, choice.signInScope) } }
    }
    val connecting = running == ConnectorRun.SignIn
    // Disconnect shows for any connected or needs-attention choice, even when the view is not
    // offered; reconnect needs both needsAttention and an offered view.
    if (choice.connected || choice.needsAttention) {
        if (choice.needsAttention && choice.view.offered) {
            LifeOSButton(
                text(StringKeys.conversationArtifactsConnectorReconnect),
                "connector-connect",
                onClick = { connect() },
                busy = connecting,
                fullWidth = true,
                enabled = connectAllowed,
            )
        }
        LifeOSButton(
            text(StringKeys.conversationArtifactsConnectorDisconnectService, mapOf("service" to name)),
            "connector-disconnect",
            onClick = { scope.launch { model.connector.disconnect() } },
            kind = ButtonKind.Outline,
            busy = running == ConnectorRun.Disconnect,
            fullWidth = true,
            enabled = idle && ConnectorPresentation.allowsAfter(refusal, ConnectorAction.Disconnect),
        )
    }
    // Returning here draws no buttons for an unoffered view.
    if (choice.notConnected) {
        if (!choice.view.offered) return
        // An assignable mailbox gets an assign button instead of connect; unlike connect and
        // disconnect, it is not gated by the refusal, only by idle.
        if (choice.canAssign) {
            LifeOSButton(
                text(StringKeys.conversationArtifactsConnectorMailboxAssign),
                "connector-assign",
                onClick = { scope.launch { model.assign(choice) } },
                busy = assigning,
                fullWidth = true,
                enabled = idle,
            )
        } else {
            LifeOSButton(
                text(StringKeys.conversationArtifactsConnectorConnectService, mapOf("service" to name)),
                "connector-connect",
                onClick = { connect() },
                busy = connecting,
                fullWidth = true,
                enabled = connectAllowed,
            )
        }
    }
}

@Composable
private fun GmailFooterColumn(content: @Composable () -> Unit) {
    // Horizontal padding uses step4 and vertical uses step2, with step2 gaps between the statuses
    // and buttons.
    Column(
        modifier = Modifier.padding(Spacing.step4, Spacing.step2),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) { content() }
}
