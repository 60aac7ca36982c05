/*
 * Renders the form for adding an owner secret rule: a scope choice, a target section, a tool
 * pattern field with family chips, an optional env alias field and any refusal from the model,
 * followed by an add/cancel action bar. The draft lives in local Compose state, and each child
 * field writes back through the RuleFields callback, which replaces the whole draft with an edited
 * copy. Confirming turns the draft into an input and calls model.addRule on the composition's
 * coroutine scope. onAdded runs only when that call returns true. The model's busy flag disables
 * the fields built here and the cancel action while a request runs.
 */
package life.lifeos.feature.settings.secrets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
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

import life.lifeos.core.contracts.SecretRuleScope
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.Chip
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.actionStatusTone
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/** Maximum length of a tool name pattern. */
private const val TOOL_CHARS = 128

/**
 * Form for adding an owner secret rule: a [SecretRuleScope] choice, the rule
 * target, a tool name pattern and, where the draft takes one, an env alias.
 */
@Composable
internal fun ColumnScope.OwnerSecretRuleForm(
    labelId: String,
    model: OwnerSecretsModel,
    onAdded: () -> Unit,
) {
    val uiState by model.state.collectAsStateWithLifecycle()
    // Keyed by labelId, so a new labelId throws the draft away and starts from an empty
    // OwnerSecretRuleDraft, while the same labelId keeps the edits across recompositions.
    var draft by remember(labelId) { mutableStateOf(OwnerSecretRuleDraft()) }
    val localizer = LocalLocalizer.current
    val scope = rememberCoroutineScope()

    // weight(1f, fill = false) lets the scrolling column take no more than the space left over, so
    // a long form scrolls instead of pushing the ActionBar below it out of view.
    Column(
        modifier = Modifier
            .weight(1f, fill = false)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Spacing.step4, vertical = Spacing.step2),
        verticalArrangement = Arrangement.spacedBy(Spacing.step4),
    ) {
        // Children never hold the draft themselves; they call fields.onChange with a copy, and
        // that copy becomes the new draft.
        val fields = RuleFields(labelId = labelId, enabled = !uiState.busy, envSupported = uiState.envSupported) { draft = it }
        val scopes = SecretRuleScope.known.map { ChoiceOption(it.raw, text(OwnerSecretText.scopeKey(it))) }
        val spec = ChoiceSpec(
            text(StringKeys.settingsSecretsRuleScope),
            "owner-secret-rule-scope-$labelId",
            scopes,
            !uiState.busy,
        )
        // The choice reports the raw string of the picked option, and SecretRuleScope.of maps it
        // back to a scope before it is stored in the draft.
        OwnerSecretChoice(spec, draft.scope.raw) { raw -> draft = draft.copy(scope = SecretRuleScope.of(raw)) }

        if (draft.scope != SecretRuleScope.Room) {
            // Every scope except room shows the scope hint.
            LifeOSText(
                text = text(StringKeys.settingsSecretsRuleScopeHint),
                style = TextStyle.BodyS,
                color = Palette.inkMuted,
            )
        }

        OwnerSecretRuleTarget(fields = fields, model = model, draft = draft)
        ToolField(fields, draft)

        // Hiding the field does not clear the env value, because a scope change copies the draft
        // and keeps whatever env text it already holds.
        if (draft.takesEnv) {
            EnvField(fields, draft)
        }

        // A refusal in the model state is shown inline, with its tone taken from actionStatusTone.
        uiState.refusal?.let { refusal ->
            InlineStatus(
                text = localizer.message(refusal),
                modifier = Modifier.testTag("owner-secrets-notice"),
                tone = refusal.actionStatusTone,
            )
        }
    }

    ActionBar(
        primary = ActionBarItem(
            title = text(StringKeys.settingsSecretsRuleAdd),
            testId = "owner-secret-rule-add-confirm-$labelId",
        ) {
            // If input returns null, nothing is launched and the press has no effect; otherwise
            // addRule suspends until the request finishes.
            draft.input(labelId)?.let { input ->
                scope.launch {
                    // On false the form stays open, so any refusal the model records can appear in
                    // the notice above.
                    if (model.addRule(input)) {
                        onAdded()
                    }
                }
            }
        },
        secondary = ActionBarItem(
            title = text(StringKeys.commonCancel),
            testId = "owner-secret-rule-cancel-$labelId",
        ) {
            // A cancel press is ignored while a request is running, so the form cannot close in
            // the middle of an add.
            if (!uiState.busy) {
                onAdded()
            }
        },
        busy = uiState.busy,
        enabled = draft.ready,
    )
}

/**
 * Typed text is cut to TOOL_CHARS, so a pasted 200-character pattern keeps only its first 128
 * characters. A chip is selected only when the pattern equals that family string exactly.
 */
@Composable
private fun ToolField(fields: RuleFields, draft: OwnerSecretRuleDraft) {
    LabeledField(
        label = text(StringKeys.settingsSecretsRuleTool),
        hint = text(StringKeys.settingsSecretsRuleToolHint),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
            LifeOSTextField(
                placeholder = text(StringKeys.settingsSecretsRuleTool),
                text = draft.tool,
                onTextChange = { fields.onChange(draft.copy(tool = it.take(TOOL_CHARS))) },
                testId = "owner-secret-rule-tool-${fields.labelId}",
                enabled = fields.enabled,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrect = false,
                    keyboardType = KeyboardType.Ascii,
                ),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
                verticalAlignment = Alignment.Top,
            ) {
                // Each chip's test tag drops the first character of its family string, and a click
                // on a disabled form leaves the draft unchanged.
                OwnerSecretTools.families.forEach { family ->
                    Chip(
                        title = family,
                        selected = draft.tool == family,
                        testId = "owner-secret-rule-family-${family.drop(1)}",
                        onClick = {
                            if (fields.enabled) {
                                fields.onChange(draft.copy(tool = family))
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Input is uppercased and then cut to 64 characters, so typing "api_key" stores "API_KEY".
 */
@Composable
private fun EnvField(fields: RuleFields, draft: OwnerSecretRuleDraft) {
    LabeledField(
        label = text(StringKeys.settingsSecretsRuleEnv),
        hint = text(StringKeys.settingsSecretsRuleEnvHint),
    ) {
        LifeOSTextField(
            placeholder = text(StringKeys.settingsSecretsRuleEnv),
            text = draft.env,
            onTextChange = { fields.onChange(draft.copy(env = it.uppercase().take(64))) },
            testId = "owner-secret-rule-env-${fields.labelId}",
            enabled = fields.enabled,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Characters,
                autoCorrect = false,
                keyboardType = KeyboardType.Ascii,
            ),
        )
    }
    // The warning shows only when env aliases are not supported and the alias holds non-blank
    // text, and the field itself stays editable.
    if (!fields.envSupported && draft.env.isNotBlank()) {
        InlineStatus(
            text = text(StringKeys.settingsSecretsRuleEnvUnsupported),
            modifier = Modifier.testTag("owner-secret-rule-env-unsupported-${fields.labelId}"),
        )
    }
}
