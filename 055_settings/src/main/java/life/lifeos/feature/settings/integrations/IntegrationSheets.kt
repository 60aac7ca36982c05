/*
 * Renders the integration actions that need confirmation or a one-time token. Both composables
 * read busy and failure from the shared IntegrationsModel state and run their model call in a
 * coroutine scoped to the composition. Each clears the model's failure before closing on cancel or
 * dismiss. The token sheet keeps the issued token only in its own remembered state and switches
 * its body and action bar once that token arrives. CopyValue shows each read-only value with a
 * button that hands the raw value to the caller's copy callback.
 */
package life.lifeos.feature.settings.integrations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesIntegrationBootstrapToken
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.ScrollingForm

/** Confirmation dialog for an integration action; closes once [submit] reports success. */
@Composable
internal fun IntegrationConfirm(
    copy: ConfirmCopy,
    model: IntegrationsModel,
    submit: suspend () -> Boolean,
    onClose: () -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on scope, submit and onClose, so the lambda is rebuilt whenever any of them changes.
    // onClose runs only when submit returns true. A false result leaves the dialog open, where any
    // failure in the model state appears as its error.
    val submitAction: () -> Unit = remember(scope, submit, onClose) {
        {
            scope.launch {
                if (submit()) onClose()
            }
        }
    }
    // Cancelling clears the model's failure before closing. The failure lives in the shared model
    // state rather than in this dialog, so it would otherwise still be set after the dialog
    // closes.
    val cancelAction = remember(model, onClose) {
        {
            model.clearFailure()
            onClose()
        }
    }
    // The copy lines are joined with newlines, so lines "a" and "b" become a two-line message.
    // state.busy is passed to the confirm action so it reflects a submit that is still running.
    ConfirmDialog(
        text = DialogText(
            title = copy.title,
            message = copy.lines.joinToString("\n"),
            error = state.failure?.let { LocalLocalizer.current.message(it) },
        ),
        confirm =
            DialogAction(
                copy.submit,
                "agent-integration-confirm-submit",
                submitAction,
                busy = state.busy,
            ),
        cancel =
            DialogAction(text(StringKeys.commonCancel), "agent-integration-confirm-cancel", cancelAction),
        modifier = Modifier.testTag("agent-integration-confirm"),
    )
}

/**
 * Sheet that issues a one-time bootstrap token for [integration] and offers the token and its
 * claim URL for copying.
 */
@Composable
internal fun BootstrapTokenSheet(
    integration: HermesIntegration,
    model: IntegrationsModel,
    copy: (String) -> Unit,
    onClose: () -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on integration.id, so switching the sheet to another integration resets this to null
    // and its token is never shown for a different integration. The token is also dropped when the
    // sheet leaves composition.
    var issued by remember(integration.id) {
        mutableStateOf<HermesIntegrationBootstrapToken?>(null)
    }
    // The localized integration kind name, used in the hint and in the claim URL label.
    val kind = text(IntegrationKinds.name(integration.kind))
    // Used by dismiss, Cancel and Done alike, so every way out clears the model's failure first.
    val close: () -> Unit = remember(model, onClose) {
        {
            model.clearFailure()
            onClose()
        }
    }
    LifeOSSheet(
        onDismiss = close,
        modifier = Modifier.testTag("agent-bootstrap"),
        head = SheetHead(
            title = text(StringKeys.nativeAgentIntegrationsBootstrapTitle),
            subtitle = integration.name,
            closeTestId = "agent-bootstrap-close",
        ),
    ) { _ ->
        ScrollingForm(Modifier.weight(1f, fill = false), false) {
            // The value is copied into a local val because a delegated var cannot be smart-cast to
            // non-null.
            val token = issued
            if (token == null) {
                InfoNote(
                    text(
                        StringKeys.nativeAgentIntegrationsBootstrapHint,
                        mapOf("kind" to kind),
                    ),
                )
            } else {
                // The warning tone appears only after a token is issued, alongside the token and
                // claim URL.
                InlineStatus(
                    text(StringKeys.nativeAgentIntegrationsBootstrapOnce),
                    modifier = Modifier.testTag("agent-bootstrap-once"),
                    tone = InlineStatusTone.Warning,
                )
                // secure = true makes CopyValue render the token as a single-line secure field.
                CopyValue(
                    CopySpec(
                        label = text(StringKeys.nativeAgentIntegrationsBootstrapToken),
                        value = token.bootstrapToken,
                        testId = "agent-bootstrap-token",
                        secure = true,
                    ),
                    copy,
                )
                CopyValue(
                    CopySpec(
                        label = text(
                            StringKeys.nativeAgentIntegrationsBootstrapClaimUrl,
                            mapOf("kind" to kind),
                        ),
                        value = token.claimUrl,
                        testId = "agent-bootstrap-claim-url",
                    ),
                    copy,
                )
            }
            // A failure is shown both before and after issuing, below whichever body is displayed.
            state.failure?.let {
                InlineStatus(
                    LocalLocalizer.current.message(it),
                    modifier = Modifier.testTag("agent-bootstrap-error"),
                    tone = InlineStatusTone.Error,
                )
            }
        }
        // Before issuing, the bar offers Issue and Cancel. Afterwards it offers only Done, so a
        // second token cannot be requested from the same sheet instance.
        if (issued == null) {
            ActionBar(
                primary =
                    ActionBarItem(
                        text(StringKeys.nativeAgentIntegrationsBootstrapIssue),
                        "agent-bootstrap-issue",
                    ) {
                        // The result replaces issued directly. If bootstrapToken returns null, the
                        // sheet stays in its issue state.
                        scope.launch { issued = model.bootstrapToken(integration.id) }
                    },
                secondary = ActionBarItem(text(StringKeys.commonCancel), "agent-bootstrap-cancel", close),
                busy = state.busy,
            )
        } else {
            ActionBar(
                primary =
                    ActionBarItem(
                        text(StringKeys.nativeAgentIntegrationsWizardDone),
                        "agent-bootstrap-done",
                        close,
                    ),
            )
        }
    }
}

/**
 * Shows a labeled read-only field with a copy button beneath it. onTextChange is a no-op because
 * the field cannot be edited.
 */
@Composable
internal fun CopyValue(
    spec: CopySpec,
    copy: (String) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        LabeledField(label = spec.label) {
            LifeOSTextField(
                placeholder = spec.label,
                text = spec.value,
                onTextChange = {},
                testId = "${spec.testId}-value",
                secure = spec.secure,
                lines = if (spec.secure) 1..1 else 1..8,
                readOnly = true,
            )
        }
        LifeOSButton(
            title = text(StringKeys.settingsHermesCopy),
            testId = "${spec.testId}-copy",
            kind = ButtonKind.Secondary,
            onClick = remember(spec, copy) { { copy(spec.value) } },
        )
    }
}
