/*
 * Shows the rules attached to one owner secret label, with a delete button on each rule and an add
 * button below the list. The rules come from the caller, while the model supplies only the busy
 * flag, which disables every row and the add button while an operation runs. Deleting goes through
 * the model in a coroutine, and adding is left to the caller through onAddRule.
 */
package life.lifeos.feature.settings.secrets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OwnerSecretLabel
import life.lifeos.core.contracts.OwnerSecretRule
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

@Composable
fun OwnerSecretRules(
    label: OwnerSecretLabel,
    rules: List<OwnerSecretRule>,
    model: OwnerSecretsModel,
    onAddRule: () -> Unit,
) {
    // Collection runs only while the lifecycle is at least started, so busy is read from the
    // latest emitted state.
    val state by model.state.collectAsStateWithLifecycle()
    // This scope is cancelled when the composable leaves composition, which also cancels a delete
    // that is still running.
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    // Resolved once and shared by every row's delete button.
    val delete = text(StringKeys.settingsSecretsRuleDelete)
    Column(Modifier, verticalArrangement = Arrangement.spacedBy(Spacing.step3), horizontalAlignment = Alignment.Start) {
        CardGroup(title = text(StringKeys.settingsSecretsRules)) {
            // With no rules, this note is shown, and the add button below still renders.
            if (rules.isEmpty()) {
                InfoNote(
                    text(StringKeys.settingsSecretsRulesEmpty),
                    Modifier.padding(Spacing.step4).testTag("owner-secret-rules-empty-${label.id}"),
                )
            }
            rules.forEach { rule ->
                ListRow(
                    title = OwnerSecretText.ruleTitle(rule),
                    onClick = null,
                    sub = OwnerSecretText.rulePlace(rule, localizer),
                    trailing = RowTrailing.Button(delete, "owner-secret-rule-delete-${rule.id}") {
                        // The row stays until the caller passes a list without this rule.
                        scope.launch { model.deleteRule(rule.id) }
                    },
                    enabled = !state.busy,
                    testId = "owner-secret-rule-${rule.id}",
                )
            }
        }
        LifeOSButton(
            text(StringKeys.settingsSecretsRuleAdd),
            "owner-secret-rule-add-${label.id}",
            onAddRule,
            kind = ButtonKind.Secondary,
            fullWidth = true,
            icon = IconName.PLUS,
            enabled = !state.busy,
        )
    }
}
