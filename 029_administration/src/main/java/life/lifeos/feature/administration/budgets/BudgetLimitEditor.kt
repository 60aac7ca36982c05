/*
 * Renders the limit editor card for one provider budget. It reads the typed amount, save
 * eligibility, the scope being saved and any save failures from ProviderBudgetsModel.State, all
 * looked up by the budget's scopeId. Typing and the save click go back through BudgetActions with
 * that same scopeId, so one shared state can drive many cards.
 */
package life.lifeos.feature.administration.budgets

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType

import life.lifeos.core.contracts.ProviderBudget
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.AdministrationNumbers
import life.lifeos.feature.administration.support.CardBody
import life.lifeos.feature.administration.support.FactLine
import life.lifeos.feature.administration.support.FactWeight

/**
 * Limit editor card for one provider budget: the amount field, the increase hint with the
 * maximum limit, the save button and the save failure for this scope, if any.
 */
@Composable
fun BudgetLimitEditor(
    budget: ProviderBudget,
    state: ProviderBudgetsModel.State,
    actions: BudgetActions,
) {
    val l = LocalLocalizer.current
    val scope = budget.scopeId
    // True only for the card whose scope is being saved. For example, with savingScope "a", card
    // "a" shows the Saving title and a busy button, while card "b" keeps the normal Save title.
    val saving = state.savingScope == scope
    // The accessibility label includes the scope id, so each card's amount field gets its own
    // description.
    val fieldLabel = text(
        StringKeys.administrationBudgetLimitAria,
        mapOf("scope" to scope),
    )
    // Every test id ends with the scope id, which keeps the elements unique when several cards are
    // shown at once.
    CardBody {
        LabeledField(label = text(StringKeys.administrationBudgetLimit)) {
            // The field shows the amount held in state for this scope and sends each edit through
            // actions.edit, so the text it shows always comes from state.
            LifeOSTextField(
                placeholder = text(StringKeys.administrationBudgetLimit),
                text = state.amount(scope),
                onTextChange = { actions.edit(scope, it) },
                testId = "settings-provider-budget-amount-$scope",
                modifier = Modifier.semantics {
                    contentDescription = fieldLabel
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            )
        }
        // The hint formats the budget's maximumLimitCents as money with the current localizer.
        InfoNote(
            text = text(
                StringKeys.administrationBudgetIncreaseHint,
                mapOf(
                    "limit" to AdministrationNumbers(l).money(budget.maximumLimitCents.toDouble()),
                ),
            ),
            modifier = Modifier.testTag("settings-provider-budget-hint-$scope"),
        )
        // Whether the button is enabled depends only on state.canSave for this scope. The saving
        // flag changes only the title and the busy indicator.
        LifeOSButton(
            title = text(
                if (saving) StringKeys.administrationBudgetSaving else StringKeys.administrationBudgetSave,
            ),
            testId = "settings-provider-budget-save-$scope",
            onClick = { actions.save(scope) },
            busy = saving,
            enabled = state.canSave(scope),
        )
        // The error line appears only when saveFailures has an entry for this scope. Its message
        // is localized through l.message and shown with Danger weight.
        state.saveFailures[scope]?.let { failure ->
            FactLine(
                text = text(
                    StringKeys.administrationBudgetConflict,
                    mapOf("message" to l.message(failure)),
                ),
                testId = "settings-provider-budget-error-$scope",
                weight = FactWeight.Danger,
            )
        }
    }
}
