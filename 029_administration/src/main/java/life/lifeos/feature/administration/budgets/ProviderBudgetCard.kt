/*
 * Renders one provider budget as a titled card. The public composable builds localized wording
 * from the current localizer, then stacks a read-only list of fact lines above a limit editor that
 * receives the shared screen state and actions. Every test tag ends with the budget's scope id, so
 * several cards on one screen can be told apart. Fact lines come in a fixed order, and some appear
 * only when an optional field is present or a flag is set.
 */
package life.lifeos.feature.administration.budgets

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.ProviderBudget
import life.lifeos.core.contracts.ProviderBudgetState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.CardBody
import life.lifeos.feature.administration.support.FactLine
import life.lifeos.feature.administration.support.FactWeight
import life.lifeos.feature.administration.support.rememberAdministrationFormat

@Composable
fun ProviderBudgetCard(
    budget: ProviderBudget,
    state: ProviderBudgetsModel.State,
    actions: BudgetActions,
) {
    // The wording is built from the current localizer and handed to BudgetFacts; the editor gets
    // only the budget, state and actions.
    val words = BudgetText(LocalLocalizer.current)
    SectionCard(
        modifier = Modifier.testTag("settings-provider-budget-${budget.scopeId}"),
        title = words.kind(budget.scopeKind),
    ) {
        BudgetFacts(budget, words)
        BudgetLimitEditor(budget, state, actions)
    }
}

@Composable
private fun BudgetFacts(
    budget: ProviderBudget,
    words: BudgetText,
) {
    val format = rememberAdministrationFormat()
    val suffix = budget.scopeId
    CardBody {
        FactLine(words.scope(budget), "settings-provider-budget-scope-$suffix")
        // Desired and observed limits share one strong-weight line, both formatted by
        // words.amount, so any gap between them reads side by side.
        FactLine(
            text(
                StringKeys.administrationBudgetRequested,
                mapOf(
                    "desired" to words.amount(budget.desiredLimitCents),
                    "observed" to words.amount(budget.observedLimitCents),
                ),
            ),
            "settings-provider-budget-limits-$suffix",
            FactWeight.Strong,
        )
        // Only the Failed state is drawn with danger weight; every other state uses plain weight.
        FactLine(
            words.state(budget.state),
            "settings-provider-budget-state-$suffix",
            if (budget.state == ProviderBudgetState.Failed) FactWeight.Danger else FactWeight.Plain,
        )
        // A refusal line appears only when errorCode is non-null.
        budget.errorCode?.let { code ->
            FactLine(
                words.refusal(code),
                "settings-provider-budget-refusal-$suffix",
                FactWeight.Danger,
            )
        }
        FactLine(words.availability(budget.availability), "settings-provider-budget-availability-$suffix")
        if (budget.expiresSoon) {
            FactLine(
                text(StringKeys.administrationBudgetExpiresSoon),
                "settings-provider-budget-expires-soon-$suffix",
                FactWeight.Danger,
            )
        }
        // A missing expiry falls back to the unknown text, so the observation line always shows; a
        // missing observedAt instead drops its whole line below.
        val expires = budget.expiresAt?.let(format::moment) ?: text(StringKeys.administrationBudgetUnknown)
        FactLine(
            text(
                StringKeys.administrationBudgetObservation,
                mapOf(
                    "spent" to words.amount(budget.spentCents),
                    "expires" to expires,
                ),
            ),
            "settings-provider-budget-observation-$suffix",
        )
        budget.observedAt?.let { observedAt ->
            FactLine(
                text(
                    StringKeys.administrationBudgetObservedAt,
                    mapOf("date" to format.moment(observedAt)),
                ),
                "settings-provider-budget-observed-at-$suffix",
            )
        }
    }
}
