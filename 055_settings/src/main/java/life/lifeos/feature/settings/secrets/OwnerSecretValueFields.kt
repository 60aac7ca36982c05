/*
 * Provides two composables that edit one owner secret through OwnerSecretsModel: one sets or
 * clears the secret value, the other edits the hosts bound to it. Both collect the model's state
 * and read its busy flag to disable fields and buttons while a model call runs. Clicks launch the
 * model's suspend calls on a coroutine scope tied to the composition. Each draft lives in
 * remembered state keyed by the secret id, so moving to another secret starts from a fresh draft.
 */
package life.lifeos.feature.settings.secrets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OwnerSecretLabel
import life.lifeos.core.designsystem.Badge
import life.lifeos.core.designsystem.BadgeTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The value panel for one owner secret row: a presence badge, a write-only
 * value field that can only *set*, and a clear button when a value is set.
 * The displayed state is presence ("value set" / "not set"), never the value.
 */
@Composable
fun OwnerSecretValueFields(label: OwnerSecretLabel, model: OwnerSecretsModel) {
    // The busy flag gates the field and every button below, so the user cannot start a second call
    // while one is running.
    val state by model.state.collectAsStateWithLifecycle()
    // Coroutines launched from this scope are cancelled when the composable leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // Write-only: a fresh secret is typed here and reset when the secret id changes.
    var draft by remember(label.id) { mutableStateOf("") }

    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        // Presence, never value.
        Badge(
            text = text(
                if (label.hasValue) {
                    StringKeys.settingsSecretsValueSet
                } else {
                    StringKeys.settingsSecretsValueNotSet
                },
            ),
            modifier = Modifier.testTag("owner-secret-state-${label.id}"),
            tone = if (label.hasValue) BadgeTone.Accent else BadgeTone.Neutral,
        )

        LabeledField(
            label = text(StringKeys.settingsSecretsValue),
            hint = text(StringKeys.settingsSecretsValueHint),
        ) {
            // Input is cut to 2000 characters on every change, so a longer paste is truncated
            // silently. The field is masked and autocorrect is off.
            LifeOSTextField(
                placeholder = text(StringKeys.settingsSecretsValue),
                text = draft,
                onTextChange = { draft = it.take(2000) },
                testId = "owner-secret-value-${label.id}",
                secure = true,
                keyboardOptions = KeyboardOptions(
                    autoCorrect = false,
                    keyboardType = KeyboardType.Password,
                ),
                enabled = !state.busy,
            )
        }
        // Saving also needs OwnerSecretText.valueFits(draft) to accept the current draft.
        LifeOSButton(
            title = text(StringKeys.settingsSecretsValueSave),
            testId = "owner-secret-value-save-${label.id}",
            onClick = {
                scope.launch {
                    // The draft is cleared only when setValue reports success, so a failed save
                    // leaves the typed text in place for a retry.
                    if (model.setValue(label.id, draft)) draft = ""
                }
            },
            busy = state.busy,
            enabled = !state.busy && OwnerSecretText.valueFits(draft),
            fullWidth = true,
        )
        // Visibility follows label.hasValue rather than local state, so this button disappears
        // only once the model supplies an updated label.
        if (label.hasValue) {
            LifeOSButton(
                title = text(StringKeys.settingsSecretsValueClear),
                testId = "owner-secret-value-clear-${label.id}",
                onClick = { scope.launch { model.clearValue(label.id) } },
                kind = ButtonKind.Secondary,
                enabled = !state.busy,
                fullWidth = true,
            )
        }
    }
}

/**
 * Editable hosts binding for one owner secret; the field starts from the
 * saved hosts and the save button is enabled only when the text differs.
 */
@Composable
fun OwnerSecretHostsField(label: OwnerSecretLabel, model: OwnerSecretsModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // This is recomputed on every recomposition from the label's current hosts.
    val saved = OwnerSecretText.hostText(label.hosts)
    // Keying on saved as well as the id resets the draft whenever the stored hosts change, for
    // example after a successful setHosts. This is why the save handler does not clear the draft
    // itself.
    var draft by remember(label.id, saved) { mutableStateOf(saved) }

    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        LabeledField(
            label = text(StringKeys.settingsSecretsHosts),
            hint = text(StringKeys.settingsSecretsHostsHint),
        ) {
            // Unlike the value field, this input has no length cap and is not masked.
            LifeOSTextField(
                placeholder = text(StringKeys.settingsSecretsHosts),
                text = draft,
                onTextChange = { draft = it },
                testId = "owner-secret-hosts-${label.id}",
                keyboardOptions = KeyboardOptions(
                    autoCorrect = false,
                    capitalization = KeyboardCapitalization.None,
                    keyboardType = KeyboardType.Uri,
                ),
                enabled = !state.busy,
            )
        }
        // The button is enabled only when the trimmed draft differs from the saved text. For
        // example, a draft of "a.com " against a saved "a.com" leaves it disabled. On click, the
        // draft is passed through OwnerSecretText.hostList before it goes to setHosts.
        LifeOSButton(
            title = text(StringKeys.settingsSecretsHostsSave),
            testId = "owner-secret-hosts-save-${label.id}",
            onClick = { scope.launch { model.setHosts(label.id, OwnerSecretText.hostList(draft)) } },
            kind = ButtonKind.Secondary,
            busy = state.busy,
            enabled = !state.busy && draft.trim() != saved,
            fullWidth = true,
        )
    }
}
