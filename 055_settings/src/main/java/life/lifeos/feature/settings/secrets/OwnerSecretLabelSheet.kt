/*
 * Shows one owner secret label as a full-screen sheet that switches between a loading view, the
 * label's detail body and an inline rule form, all driven by the shared OwnerSecretsModel state.
 * The label is looked up by id on each state change, so when it is absent the sheet shows loading
 * instead of failing. LabelBody and DeleteLabel each collect the same model state themselves.
 * Deletion asks for confirmation, awaits model.deleteLabel in a coroutine and closes the sheet
 * only when that returns true. Dismissing, going back and opening the rule form all clear the
 * model's refusal first, so an old notice does not carry over.
 */
package life.lifeos.feature.settings.secrets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import life.lifeos.core.contracts.OwnerSecretLabel
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.actionStatusTone
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/** Sheet for one owner secret label: its values, hosts and rules, a rule form, and deletion. */
@Composable
fun OwnerSecretLabelSheet(
    labelId: String,
    model: OwnerSecretsModel,
    onClose: () -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    // Rule creation is a routed state of the same screen, not a second modal.
    var addingRule by remember(labelId) { mutableStateOf(false) }
    // Null while the label is not in state, for example before loading finishes; the head and the
    // body both fall back then.
    val label = state.label(labelId)
    // The head's back arrow and the form's onAdded both use this, returning to the label body with
    // the refusal cleared.
    val back = { model.dismissRefusal(); addingRule = false }
    // Also needs a label, so the form never opens without an id even if addingRule is still true.
    val showRuleForm = label != null && addingRule
    LifeOSSheet(
        onDismiss = { model.dismissRefusal(); onClose() },
        style = SheetStyle(expanded = true, presentation = SheetPresentation.Screen),
        head = if (label == null) {
            SheetHead(text(StringKeys.settingsSecretsTitle), closeTestId = "owner-secret-label-close")
        } else if (showRuleForm) {
            SheetHead(
                text(StringKeys.nativeSettingsSecretsNewRule),
                onBack = back,
                closeTestId = "owner-secret-label-close",
                backTestId = "owner-secret-rule-back",
            )
        } else {
            SheetHead(
                title = OwnerSecretText.token(label.label),
                closeTestId = "owner-secret-label-close",
            )
        },
        dismissible = !state.busy,
    ) { sheet ->
        when {
            label == null -> LoadingState(text(StringKeys.settingsSecretsLoading))
            showRuleForm -> OwnerSecretRuleForm(
                labelId = label.id,
                model = model,
                onAdded = back,
            )
            else -> Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Spacing.step4, vertical = Spacing.step2),
                verticalArrangement = Arrangement.spacedBy(Spacing.step5),
            ) {
                LabelBody(label, model) { model.dismissRefusal(); addingRule = true }
                // Closes through the sheet handle only after a delete has succeeded, see
                // DeleteLabel.
                DeleteLabel(label, model) { sheet.close() }
            }
        }
    }
}

@Composable
private fun LabelBody(
    label: OwnerSecretLabel,
    model: OwnerSecretsModel,
    onAddRule: () -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    // The notice appears only while a refusal is set, and its tone comes from that refusal.
    state.refusal?.let {
        InlineStatus(
            text = localizer.message(it),
            modifier = Modifier.testTag("owner-secrets-notice"),
            tone = it.actionStatusTone,
        )
    }
    OwnerSecretValueFields(label = label, model = model)
    OwnerSecretHostsField(label = label, model = model)
    OwnerSecretRules(
        label = label,
        rules = state.rules(label.id),
        model = model,
        onAddRule = onAddRule,
    )
}

@Composable
private fun DeleteLabel(
    label: OwnerSecretLabel,
    model: OwnerSecretsModel,
    onDeleted: () -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Not keyed, so it is local to this composition and only drives the confirm dialog below.
    var asking by remember { mutableStateOf(false) }
    val title = text(StringKeys.settingsSecretsLabelDelete)
    // Disabled while busy, so a new delete cannot start while another model action is still
    // running.
    LifeOSButton(
        title = title,
        onClick = { asking = true },
        kind = ButtonKind.Danger,
        fullWidth = true,
        enabled = !state.busy,
        testId = "owner-secret-label-delete-${label.id}",
    )
    if (asking) {
        ConfirmDialog(
            text = DialogText(
                title = text(
                    StringKeys.nativeSettingsSecretsLabelDeleteQuestion,
                    mapOf("label" to OwnerSecretText.token(label.label)),
                ),
                message = text(StringKeys.nativeSettingsSecretsLabelDeleteConsequence),
            ),
            confirm = DialogAction(
                title = title,
                testId = "owner-secret-label-delete-confirm",
                onClick = {
                    asking = false
                    scope.launch {
                        // A false result leaves the sheet open on the label.
                        if (model.deleteLabel(label.id)) {
                            onDeleted()
                        }
                    }
                },
                destructive = true,
            ),
            cancel = DialogAction(
                title = text(StringKeys.commonCancel),
                testId = "owner-secret-label-delete-cancel",
                onClick = { asking = false },
            ),
        )
    }
}
