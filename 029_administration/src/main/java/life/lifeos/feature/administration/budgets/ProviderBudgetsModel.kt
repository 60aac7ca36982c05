/*
 * Keeps one tenant's provider budgets and editable drafts in a StateFlow and changes them through
 * load, edit and save. load fetches the server list, merges it with BudgetRevisions and gives a
 * fresh draft to every scope whose revision changed. save sends one draft at a time, marked by
 * savingScope, and on success saved swaps in the returned budget and a new draft. Failures go to
 * the reporter; cancellation failures never reach state.
 */
package life.lifeos.feature.administration.budgets

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.ProviderBudget
import life.lifeos.core.network.ApiError
import life.lifeos.feature.administration.rules.BudgetDraft
import life.lifeos.feature.administration.rules.BudgetRevisions
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.Attempt

/**
 * List, edit and set per-provider budgets.
 */
class ProviderBudgetsModel(
  val tenantId: String,
  private val environment: AdministrationEnvironment,
) {
  private val reporter = environment.reporter
  private val mutableState = MutableStateFlow(State())
  val state: StateFlow<State> = mutableState.asStateFlow()

  /**
   * savingScope names the single scope being sent; while it is set, canSave is false for every
   * scope.
   */
  data class State(
    val budgets: List<ProviderBudget>? = null,
    val loadFailure: ApiError? = null,
    val drafts: Map<String, BudgetDraft> = emptyMap(),
    val savingScope: String? = null,
    val saveFailures: Map<String, ApiError> = emptyMap(),
  ) {
    fun amount(scopeId: String): String = drafts[scopeId]?.amount.orEmpty()

    fun canSave(scopeId: String): Boolean =
      savingScope == null && (drafts[scopeId]?.isValid() == true)
  }

  // Runs the call, rethrowing cancellation and wrapping any other failure.
  private inline fun <T> attempt(block: () -> T): Attempt<T> =
    try {
      Attempt.Done(block())
    } catch (e: CancellationException) {
      // Cancellation is rethrown so the coroutine actually stops instead of being recorded as a
      // refusal.
      throw e
    } catch (e: Exception) {
      Attempt.Refused(ApiError.wrap(e))
    }

  // Reload replaces a draft only when its revision differs from the server's;
  // drafts on an unchanged revision keep the user's edits.
  suspend fun load() {
    val result = attempt { environment.platform.providerBudgets(tenantId) }
    when (result) {
      is Attempt.Done -> mutableState.update { current ->
        val budgets = BudgetRevisions.merge(current.budgets, result.value)
        // A scope with no draft gets one, since null differs from any revision; a draft on
        // revision 3 is replaced when the server returns 4 but kept when it returns 3.
        val adopt = budgets.filter { current.drafts[it.scopeId]?.budget?.revision != it.revision }
        current.copy(
          budgets = budgets,
          loadFailure = null,
          drafts = current.drafts + adopt.associate { it.scopeId to BudgetDraft(it) },
        )
      }
      is Attempt.Refused -> {
        val mapped =
          reporter.failed(
            "provider_budgets_load_failed",
            result.failure,
            mapOf("tenant" to tenantId),
          )
        // A cancelled load leaves the earlier loadFailure in place.
        if (!mapped.isCancellation) mutableState.update { it.copy(loadFailure = mapped) }
      }
    }
  }

  fun edit(scopeId: String, amount: String) {
    mutableState.update { current ->
      val draft = current.drafts[scopeId] ?: return@update current
      // Edits to the scope being saved are dropped so the draft marked as sending is not
      // overwritten mid-request.
      if (current.savingScope == scopeId) return@update current
      current.copy(drafts = current.drafts + (scopeId to draft.edit(amount)))
    }
  }

  suspend fun save(scopeId: String) {
    val current = state.value
    if (current.savingScope != null) return
    // A null intent ends the save without touching state; otherwise it yields the sending draft
    // and the request input.
    val intent = current.drafts[scopeId]?.intent(environment.newRequestId) ?: return
    val (sending, input) = intent
    val fields = mapOf("tenant" to tenantId, "scope" to scopeId)
    // Marking the scope before the call blocks other saves and clears this scope's previous
    // failure.
    mutableState.update {
      it.copy(drafts = it.drafts + (scopeId to sending), savingScope = scopeId, saveFailures = it.saveFailures - scopeId)
    }
    try {
      when (val result = attempt { environment.platform.setProviderBudget(input, scopeId, tenantId) }) {
        is Attempt.Done -> saved(result.value, fields)
        is Attempt.Refused -> {
          val mapped =
            reporter.failed("provider_budget_save_failed", result.failure, fields)
          if (!mapped.isCancellation) {
            mutableState.update { it.copy(saveFailures = it.saveFailures + (scopeId to mapped)) }
          }
        }
      }
    } finally {
      // Clearing in finally means a thrown or cancelled call cannot leave every later save
      // blocked.
      mutableState.update { it.copy(savingScope = null) }
    }
  }

  private fun saved(budget: ProviderBudget, fields: Map<String, String>) {
    reporter.note("provider_budget_saved", fields + ("state" to budget.state.raw))
    mutableState.update { current ->
      current.copy(
        budgets = current.budgets?.let { BudgetRevisions.replace(it, budget) },
        drafts = current.drafts + (budget.scopeId to BudgetDraft(budget)),
      )
    }
  }
}
