/*
 * A bottom sheet that collects a secret value, plus any extra key fields an artifact request asks
 * for, and hands them to the model. It keeps a local draft keyed by the request id and replaces
 * that draft through withField or withValue on every edit. It reads the model's running and
 * refusal flows to lock the inputs and show errors. Save launches model.fill on a coroutine and
 * closes the sheet only when fill returns true. Cancel does nothing while a run is in progress,
 * and dismiss also clears the refusal. The whole sheet calls SecureWindow before drawing its
 * content.
 */
package life.lifeos.feature.secretrequestartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.SecretRequestField
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SecretTextField
import life.lifeos.core.designsystem.SecureWindow
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

@Composable
fun SecretRequestSheet(face: SecretRequestFace, model: SecretRequestModel, onClose: () -> Unit) {
    // A fresh draft for each request id.
    val id = face.view.id
    // Keyed on the request id, so a new request starts from an empty draft. Recompositions with
    // the same id keep what was typed.
    val draft = remember(id) { mutableStateOf(SecretRequestDraft()) }
    // A null value means nothing is running. Any non-null value disables the inputs and cancel,
    // but only SecretRequestRun.Fill makes the action bar show busy.
    val running by model.running.collectAsStateWithLifecycle()
    val refusal by model.refusal.collectAsStateWithLifecycle()
    val localizer = LocalLocalizer.current
    val scope = rememberCoroutineScope()
    val view = face.view

    val head = SheetHead(
        title = text(StringKeys.conversationArtifactsSecretRequestDialogTitle, mapOf("service" to view.service)),
        subtitle = view.purpose,
        closeTestId = "secret-request-dialog-close",
    )

    // Remembered on model and onClose so the lambda stays the same across recompositions. It
    // clears the refusal before closing.
    val dismiss = remember(model, onClose) {
        {
            model.dismissRefusal()
            onClose()
        }
    }

    LifeOSSheet(head = head, onDismiss = dismiss, dismissible = running == null) { sheet ->
        SecureWindow()
        // The weight with fill set to false lets the scrolling column take at most the leftover
        // height instead of forcing it.
        Column(
            modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()).padding(horizontal = Spacing.step4, vertical = Spacing.step2),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            InfoNote(text(StringKeys.conversationArtifactsSecretRequestDialogTrust), modifier = Modifier.testTag("secret-request-trust"))
            LabeledField(label = text(StringKeys.conversationArtifactsSecretRequestStoredLabel)) {
                LifeOSText(face.storedIn(localizer), TextStyle.Body, modifier = Modifier.testTag("secret-request-where"), color = Palette.inkSecondary)
            }
            view.fields.forEach { asked ->
                AskedField(field = asked, draft = draft.value, enabled = running == null, onChange = remember(draft, asked) { { it: String -> draft.value = draft.value.withField(asked, it) } })
            }
            LabeledField(label = text(StringKeys.conversationArtifactsSecretRequestDialogValue), hint = text(StringKeys.conversationArtifactsSecretRequestDialogValueHint)) {
                // Edits to the secret replace the whole draft through withValue, which keeps the
                // asked fields intact in the same state.
                SecretValueField(value = draft.value.value, enabled = running == null, onChange = remember(draft) { { it: String -> draft.value = draft.value.withValue(it) } })
            }
            // The expiry line appears only when ServerDate.parse returns a date. An unparseable
            // expiresAt shows nothing.
            ServerDate.parse(view.expiresAt)?.let { deadline ->
                val time = rememberTimeFormat().clock(deadline)
                LifeOSText(text(StringKeys.conversationArtifactsSecretRequestDialogExpires, mapOf("time" to time)), TextStyle.Label, modifier = Modifier.testTag("secret-request-expires"), color = Palette.inkMuted)
            }
            // The refusal is shown only while the model holds one, translated through the
            // localizer.
            refusal?.let { InlineStatus(text = localizer.message(it), modifier = Modifier.testTag("secret-request-dialog-error"), tone = InlineStatusTone.Error) }
        }
        val save = ActionBarItem(text(StringKeys.conversationArtifactsSecretRequestDialogSave), "secret-request-save", {
            // input builds the request from the draft and the asked fields. If fill returns false
            // the sheet stays open.
            scope.launch { if (model.fill(draft.value.input(view.fields))) sheet.close() }
        })
        val cancel = ActionBarItem(text(StringKeys.conversationArtifactsSecretRequestDialogCancel), "secret-request-cancel", {
            // Uses the running value read at the last composition, so cancel is ignored while a
            // fill or other run is active.
            if (running == null) sheet.close()
        })
        // Save stays disabled until the draft reports ready.
        ActionBar(primary = save, secondary = cancel, busy = running == SecretRequestRun.Fill, enabled = draft.value.ready)
    }
}

@Composable
fun SecretValueField(value: String, enabled: Boolean, onChange: (String) -> Unit) {
    SecretTextField(value = value, onChange = onChange, testId = "secret-request-value", enabled = enabled)
}

/** A key field the artifact asked for, or nothing at all when the field takes no input. */
@Composable
fun AskedField(field: SecretRequestField, draft: SecretRequestDraft, enabled: Boolean, onChange: (String) -> Unit) {
    // Returns before drawing anything when fieldText has no entry. For example, Scope and Unknown
    // fields show no input.
    val meta = fieldText(field) ?: return
    // Only BaseUrl carries a hint. Every other field gets a null hint.
    val hint = if (field == SecretRequestField.BaseUrl) {
        text(StringKeys.conversationArtifactsSecretRequestDialogFieldBaseUrlHint)
    } else {
        null
    }
    LabeledField(label = text(meta.first), hint = hint) {
        // A field absent from the draft shows as an empty string. The test tag ends with the
        // field's raw value.
        LifeOSTextField(
            "",
            draft.fields[field].orEmpty(),
            onChange,
            "secret-request-field-${field.raw}",
            keyboardOptions = KeyboardOptions(autoCorrectEnabled = false, keyboardType = meta.second),
            enabled = enabled,
        )
    }
}

/**
 * Pairs each input field with its label key and keyboard type. For example, Email gets the email
 * keyboard and BaseUrl the URI keyboard.
 */
private fun fieldText(field: SecretRequestField): Pair<StringKey, KeyboardType>? = when (field) {
    SecretRequestField.BaseUrl -> StringKeys.conversationArtifactsSecretRequestDialogFieldBaseUrl to KeyboardType.Uri
    SecretRequestField.Email -> StringKeys.conversationArtifactsSecretRequestDialogFieldEmail to KeyboardType.Email
    SecretRequestField.Workspace -> StringKeys.conversationArtifactsSecretRequestDialogFieldWorkspace to KeyboardType.Text
    // Scope and unknown fields get no input.
    SecretRequestField.Scope, is SecretRequestField.Unknown -> null
}
