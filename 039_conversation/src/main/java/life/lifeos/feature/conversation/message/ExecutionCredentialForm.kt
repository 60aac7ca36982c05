/*
 * Renders the answer form for a credential request raised during execution. It builds a draft from
 * the request and shows one input per requested field when the draft is supported, and the decline
 * button is shown in every case. Field edits go into the draft, whose values state drives the
 * inputs and the send button. Send and decline both cancel autofill and pass a payload from the
 * draft to the submission. The outer form and the field section share the draft, and the field
 * section clears it when it leaves composition.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.ExecutionCredentialField
import life.lifeos.core.contracts.ExecutionCredentialKind
import life.lifeos.core.contracts.ExecutionCredentialRequest
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.PrivateInput
import life.lifeos.core.designsystem.SecureWindow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.ExecutionCredentialDraft

@Composable
fun ExecutionCredentialForm(
    requestId: String,
    credential: ExecutionCredentialRequest?,
    submission: CredentialSubmission,
) {
    // The draft is rebuilt whenever requestId or credential changes. It is null when credential is
    // null, and then no fields are shown.
    val draft = remember(requestId, credential) { credential?.let { ExecutionCredentialDraft(it) } }
    // Inputs are locked while the submission is disabled or busy, so enabled=true with busy=true
    // gives false.
    val inputsEnabled = submission.enabled && !submission.busy
    val autofill = rememberCredentialAutofill()

    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        // An unsupported draft leaves only the decline button on screen.
        if (draft != null && draft.supported) {
            CredentialFields(
                requestId = requestId,
                draft = draft,
                submission = submission,
            )
        }
        // Пользователь может отклонить запрос, не заполняя поля.
        val decline = remember(autofill, submission, draft, requestId) {
            {
                autofill.cancel()
                // With no draft, a refusal built from requestId alone is sent instead of the
                // draft's own decline.
                submission.send(
                    draft?.decline(requestId)
                        ?: ExecutionCredentialDraft.refusal(requestId),
                )
            }
        }
        LifeOSButton(
            text(StringKeys.chatExecutionInputCredentialDecline),
            testId = "execution-credential-decline",
            onClick = decline,
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            enabled = inputsEnabled,
        )
    }
}

@Composable
private fun CredentialFields(
    requestId: String,
    draft: ExecutionCredentialDraft,
    submission: CredentialSubmission,
) {
    val credential = draft.request
    val values by draft.values.collectAsStateWithLifecycle()
    val inputsEnabled = submission.enabled && !submission.busy
    val lifecycleOwner = LocalLifecycleOwner.current.lifecycle
    val autofill = rememberCredentialAutofill()
    // The secure window is requested only while the submission is enabled.
    if (submission.enabled) SecureWindow()
    // Секреты стираются при ON_STOP, а при уходе формы черновик очищается целиком.
    DisposableEffect(draft, lifecycleOwner, autofill) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                draft.clearSecrets()
            }
        }
        // The effect is keyed on draft, lifecycle and autofill, so a new draft removes the old
        // observer and clears the old draft before it registers again.
        lifecycleOwner.addObserver(observer)
        onDispose {
            lifecycleOwner.removeObserver(observer)
            autofill.cancel()
            // Clearing here runs on every key change as well as on leaving composition, so a
            // replaced draft keeps no values.
            draft.clear()
        }
    }
    LifeOSText(
        text(
            if (credential.kind == ExecutionCredentialKind.Secret) StringKeys.chatExecutionInputSecretSite
            else StringKeys.chatExecutionInputCredentialSite,
            mapOf("site" to credential.site),
        ),
        style = TextStyle.Body,
    )
    // The origin caption is skipped when the request carries an empty origin.
    if (credential.origin.isNotEmpty()) {
        LifeOSText(credential.origin, style = TextStyle.CaptionRegular)
    }
    for (field in credential.fields) {
        // The same label text also serves as the field's placeholder.
        val label = text(credentialLabel(field, credential))
        val input = CredentialFieldInput.of(field)
        // The error text appears only for fields that the draft reports as invalid.
        val error = text(StringKeys.chatExecutionInputCredentialInvalid).takeIf { draft.invalid(field) }
        val control = @Composable {
            LifeOSTextField(
                text = values[field].orEmpty(),
                onTextChange = remember(draft, field) { { v: String -> draft.edit(field, v) } },
                placeholder = label,
                testId = "execution-credential-${field.raw}",
                secure = input.secure,
                error = error,
                keyboardOptions = input.keyboard,
                accessories = input.accessories,
                enabled = inputsEnabled,
            )
        }
        LabeledField(
            label = label,
            hint = text(StringKeys.chatExecutionInputCredentialOtpHint)
                .takeIf { ExecutionCredentialDraft.optional(field) },
        ) {
            // Private fields are wrapped in PrivateInput, and the others render the control
            // directly.
            if (input.private) PrivateInput(control) else control()
        }
    }
    LifeOSText(text(credentialHint(credential)), style = TextStyle.CaptionRegular)
    LifeOSButton(
        title = text(StringKeys.chatExecutionInputCredentialSave),
        testId = "execution-credential-send",
        onClick = remember(autofill, draft, requestId, submission) {
            {
                autofill.cancel()
                // take may return null, and in that case nothing is sent.
                draft.take(requestId)?.let { submission.send(it) }
            }
        },
        kind = ButtonKind.Outline,
        size = ButtonSize.Compact,
        busy = submission.busy,
        enabled = inputsEnabled && values.isNotEmpty() && draft.ready,
    )
}

/**
 * Identifier gets a plain identifier label when a password is also requested and a phone-or-login
 * label otherwise. Payload and Unknown fall back to the invalid-input key.
 */
private fun credentialLabel(field: ExecutionCredentialField, credential: ExecutionCredentialRequest) =
    when (field) {
        ExecutionCredentialField.Identifier ->
            if (ExecutionCredentialField.Password in credential.fields) StringKeys.chatExecutionInputCredentialIdentifier
            else StringKeys.chatExecutionInputCredentialPhoneOrLogin
        ExecutionCredentialField.Password -> StringKeys.chatExecutionInputCredentialPassword
        ExecutionCredentialField.Code -> StringKeys.chatExecutionInputCredentialCode
        ExecutionCredentialField.Otp -> StringKeys.chatExecutionInputCredentialOtp
        ExecutionCredentialField.Secret -> StringKeys.chatExecutionInputSecretValue
        ExecutionCredentialField.Payload,
        is ExecutionCredentialField.Unknown,
        -> StringKeys.chatExecutionInputCredentialInvalid
    }

/**
 * The first match wins: Secret kind, then Password, then Identifier, otherwise the code hint. For
 * example, a non-secret request with Identifier and Password gets the credential hint.
 */
private fun credentialHint(credential: ExecutionCredentialRequest) =
    if (credential.kind == ExecutionCredentialKind.Secret) StringKeys.chatExecutionInputSecretHint
    else if (ExecutionCredentialField.Password in credential.fields) StringKeys.chatExecutionInputCredentialHint
    else if (ExecutionCredentialField.Identifier in credential.fields) StringKeys.chatExecutionInputCredentialIdentifierHint
    else StringKeys.chatExecutionInputCredentialCodeHint
