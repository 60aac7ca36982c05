/*
 * Renders a secret-request form inside a trusted card. The model's phase flow picks what is shown:
 * nothing while loading, a refusal when the request is unavailable or the node's fields differ
 * from the request's, a status label when the request can't be filled, and otherwise input fields
 * with save and revoke buttons. A local draft holds the input, and each call through TrustedCalls
 * gets a callback that resets it. While a call is running, every input and button is disabled.
 */
package life.lifeos.feature.secretrequestartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.artifacts.UiTrustedNode
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SecureWindow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

@Composable
fun SecretRequestTrustedField(
    node: UiTrustedNode.SecretField,
    model: SecretRequestModel,
    card: TrustedCard,
    modifier: Modifier,
) {
    // Keyed on the model, so a new model loads again while recomposition alone does not; it loads
    // only if the phase is still Loading.
    LaunchedEffect(model) { if (model.phase.value is SecretRequestPhase.Loading) model.load() }
    when (val phase = model.phase.collectAsStateWithLifecycle().value) {
        // Nothing is drawn until a load finishes.
        SecretRequestPhase.Loading -> Unit
        is SecretRequestPhase.Refused ->
            TrustedRefused(card, node, "request_unavailable")
        is SecretRequestPhase.Ready -> {
            ExpiryReload(phase, model)
            val face = SecretRequestFace(phase.view)
            // A request that can't be filled shows only its state label, in the success colour
            // when already filled and in the muted colour otherwise.
            if (!face.fillable) {
                LifeOSText(
                    text = text(face.stateKey),
                    style = TextStyle.Label,
                    modifier = modifier,
                    color = if (face.filled) Palette.success else Palette.inkMuted,
                )
                return@SecretRequestTrustedField
            }
            // The node must name exactly the fields the request asks for.
            if (node.fields != face.view.fields.map { it.raw }) {
                // The check compares against the request's raw field names in request order, so
                // the same names in a different order also refuse the card.
                TrustedRefused(card, node, "fields_mismatch")
                return@SecretRequestTrustedField
            }
            // Reached only on the editable path, after both refusal checks have passed.
            SecureWindow()
            // The draft is remembered per model, so a different model starts from an empty draft.
            var draft by remember(model) { mutableStateOf(SecretRequestDraft()) }
            // A null value means no call is in flight; otherwise the value names the running call,
            // and only the matching button shows busy.
            val running by model.running.collectAsStateWithLifecycle()
            val fields = face.view.fields
            // Built again on each recomposition, using the scope that belongs to this composition.
            val calls = TrustedCalls(model, card.logger, rememberCoroutineScope())
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.spacedBy(Spacing.step3),
                horizontalAlignment = Alignment.Start,
            ) {
                fields.forEach { field ->
                    AskedField(field, draft, running == null) { draft = draft.withField(field, it) }
                }
                LabeledField(node.label) {
                    SecretValueField(draft.value, running == null) { draft = draft.withValue(it) }
                }
                TrustedRefusal(model)
                // Save needs an idle model and a ready draft; the callback passed to submit clears
                // the draft.
                LifeOSButton(
                    title = text(StringKeys.conversationArtifactsSecretRequestDialogSave),
                    testId = "secret-request-save",
                    onClick = {
                        calls.submit(draft.input(fields)) { draft = SecretRequestDraft() }
                    },
                    icon = IconName.KEY,
                    busy = running == SecretRequestRun.Fill,
                    size = ButtonSize.Compact,
                    enabled = running == null && draft.ready,
                )
                // Revoke needs no draft input, only an idle model.
                LifeOSButton(
                    title = text(StringKeys.conversationArtifactsSecretRequestRevoke),
                    testId = "secret-request-revoke",
                    onClick = { calls.reject { draft = SecretRequestDraft() } },
                    kind = ButtonKind.Text,
                    size = ButtonSize.Compact,
                    busy = running == SecretRequestRun.Revoke,
                    enabled = running == null,
                )
            }
        }
    }
}

@Composable
fun TrustedRefused(card: TrustedCard, node: UiTrustedNode, reason: String) {
    // Keyed on the node id and the reason, so the warning and card.refuse() run once for each pair
    // rather than on every recomposition.
    LaunchedEffect(node.id, reason) {
        card.logger.warning(
            "secret_request_trusted_refused",
            mapOf("node" to node.id, "reason" to reason),
        )
        card.refuse()
    }
}

@Composable
private fun TrustedRefusal(model: SecretRequestModel) {
    // A null refusal draws nothing; otherwise the localized message appears as an inline error.
    val refusal by model.refusal.collectAsStateWithLifecycle()
    refusal?.let {
        val localizer = LocalLocalizer.current
        InlineStatus(
            text = localizer.message(it),
            modifier = Modifier.testTag("secret-request-error"),
            tone = InlineStatusTone.Error,
        )
    }
}
