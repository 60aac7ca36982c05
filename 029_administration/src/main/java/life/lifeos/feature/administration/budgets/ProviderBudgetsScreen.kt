/*
 * Builds the provider-budget administration page for one tenant, creating a fresh model whenever
 * the tenant id or environment changes. The model's state is collected with lifecycle awareness
 * and drives which blocks render. Refresh, retry and the page spec all point at the same load,
 * while edits go straight to the model and saves run in this composition's coroutine scope.
 */
package life.lifeos.feature.administration.budgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.AdministrationPage
import life.lifeos.feature.administration.support.PageColumn
import life.lifeos.feature.administration.support.PageSpec
import life.lifeos.feature.administration.support.SectionFailure
import life.lifeos.feature.administration.support.SectionLoading

/**
 * Tenant provider-budget section. Owns [ProviderBudgetsModel] and shows one
 * [ProviderBudgetCard] per budget.
 */
@Composable
fun ProviderBudgetsScreen(tenantId: String, environment: AdministrationEnvironment) {
    val model = remember(tenantId, environment) { ProviderBudgetsModel(tenantId, environment) }
    val state by model.state.collectAsStateWithLifecycle()
    // Jobs launched here are cancelled when the screen leaves composition, so pending loads and
    // saves stop with it.
    val scope = rememberCoroutineScope()
    // Card actions are remembered so every card receives the same instance.
    val actions = remember(model, scope) { BudgetActions(
        edit = model::edit,
        save = { scopeId -> scope.launch { model.save(scopeId) } },
    ) }
    // Keyed on the model, so the first load reruns only when a new model is created.
    LaunchedEffect(model) { model.load() }
    AdministrationPage(
        PageSpec(text(StringKeys.administrationBudgetTitle), PageColumn.Form, model::load),
        actions = {
            IconButton(
                IconName.ROTATE, text(StringKeys.administrationBudgetRefresh),
                "settings-provider-budgets-refresh", onClick = { scope.launch { model.load() } },
            )
        },
    ) {
        InfoNote(text(StringKeys.administrationBudgetAccount, mapOf("account" to tenantId)), Modifier.testTag("settings-provider-budgets-account"))
        // Rendered independently of the budget list, so a failure note and cards can appear
        // together.
        state.loadFailure?.let { SectionFailure(it, "settings-provider-budgets-error", retry = { scope.launch { model.load() } }) }
        val budgets = state.budgets
        // Null means no result yet, while an empty list means a finished load with nothing to
        // show.
        if (budgets == null) {
            // No data yet: show loading unless the load failed, whose failure is shown above.
            if (state.loadFailure == null) SectionLoading(text(StringKeys.administrationBudgetLoading), "settings-provider-budgets-loading")
        } else {
            // For an empty list, forEach below draws nothing, so only the empty state appears.
            if (budgets.isEmpty()) EmptyState(IconName.CREDIT_CARD, text(StringKeys.administrationBudgetEmpty), "settings-provider-budgets-empty")
            budgets.forEach { budget -> ProviderBudgetCard(budget, state, actions) }
        }
    }
}
