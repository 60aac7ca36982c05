package life.lifeos.feature.administration.plans

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.SubscriptionPlan
import life.lifeos.core.format.Utf16Limit
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.rules.PlanChange
import life.lifeos.feature.administration.rules.PlanDraft
import life.lifeos.feature.administration.support.AdministrationReporter
import life.lifeos.feature.administration.support.Attempt
import life.lifeos.feature.administration.support.FormFailure
import life.lifeos.feature.administration.support.LoadPhase

/** Editor state for one plan plus validation against the live catalog. */
class PlanEditorModel(
    plan: SubscriptionPlan?,
    private val store: PlansStore,
) {
    data class State(
        val draft: PlanDraft,
        val saving: Boolean = false,
        val failure: FormFailure? = null,
    )

    private val reporter: AdministrationReporter = store.environment.reporter
    private val mutableState = MutableStateFlow(State(PlanDraft.of(plan)))
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** The live catalog. */
    val plans: StateFlow<PlansStore.State> = store.state

    /**
     * Checks the cached catalog only; save rechecks new ids against a freshly reloaded one.
     */
    fun canSave(
        state: State,
        known: PlansStore.State,
    ): Boolean = state.draft.isValid && !state.saving && !taken(state.draft, known)

    /** A new plan whose id is already in the catalog. */
    fun taken(
        draft: PlanDraft,
        known: PlansStore.State,
    ): Boolean = draft.isNew && known.plan(draft.id) != null

    /**
     * Only new plans may change their id, clamped to 48 UTF-16 units.
     */
    fun editId(text: String) = edit { if (it.isNew) it.copy(id = Utf16Limit.clamp(text, 48)) else it }

    fun editTitle(text: String) = edit { it.copy(title = Utf16Limit.clamp(text, 100)) }

    fun editLimit(text: String) = edit { it.copy(limit = text) }

    fun setEnabled(enabled: Boolean) = edit { it.copy(enabled = enabled) }

    /** Returns true once the plan is saved and the dialog may close. */
    suspend fun save(): Boolean {
        val current = state.value
        // A draft that yields no change returns false without touching state.
        val change: PlanChange = current.draft.change ?: return false
        // A second save while one is running returns false and leaves the running save's state
        // alone.
        if (current.saving) return false
        val id = current.draft.id

        mutableState.update { it.copy(saving = true, failure = null) }
        try {
            // A new id must not collide with an existing plan. The collision read
            // is itself checked so a failed catalog read cannot pass as "available".
            val collision = if (current.draft.isNew) collision(id) else null
            if (collision != null) {
                mutableState.update { it.copy(failure = collision) }
                return false
            }
            val attempt =
                try {
                    Attempt.Done(store.environment.platform.savePlan(change, id))
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (error: Exception) {
                    Attempt.Refused(ApiError.wrap(error))
                }
            when (val saved = attempt) {
                is Attempt.Done -> {
                    val plan = saved.value

                    reporter.note("plan_saved", mapOf("plan" to plan.id, "enabled" to plan.enabled.toString()))
                    store.saved(plan)
                    return true
                }

                is Attempt.Refused -> {
                    val refused = reporter.failed("plan_save_failed", saved.failure, mapOf("plan" to id))
                    // The operator edited a stale revision — adopt the server's
                    // current copy.
                    if (refused.code == REVISION_CONFLICT) adoptFresh(id)
                    // A cancellation-type failure still returns false but shows no error on the
                    // form.
                    if (!refused.isCancellation) mutableState.update { it.copy(failure = FormFailure.Refused(refused)) }
                    return false
                }
            }
        } finally {
            // Runs on every exit, including the collision return and cancellation, so the form
            // never stays stuck in saving.
            mutableState.update { it.copy(saving = false) }
        }
    }

    /**
     * If the plan is gone from the reloaded catalog, the operator's draft is kept unchanged.
     */
    private suspend fun adoptFresh(id: String) {
        store.reload()
        val fresh = store.state.value.plan(id) ?: return
        mutableState.update { it.copy(draft = PlanDraft.of(fresh)) }
    }

    /** The failure that should block creating a catalog identifier. */
    private suspend fun collision(id: String): FormFailure? {
        // Refresh first so the check doesn't rely on a stale snapshot.
        store.reload()

        val known = store.state.value
        known.refreshFailure?.let { return FormFailure.Refused(it) }
        return when (val phase = known.phase) {
            is LoadPhase.Failed -> FormFailure.Refused(phase.failure)
            // A catalog still loading after the reload blocks creation, since availability of the
            // id is unknown.
            LoadPhase.Loading -> FormFailure.Known(StringKeys.errorUnknown)
            is LoadPhase.Loaded ->
                if (known.plan(id) != null) FormFailure.Known(StringKeys.nativeAdministrationPlanIdTaken) else null
        }
    }

    /**
     * Edits are dropped while a save is in flight, so the draft being sent cannot change
     * underneath it.
     */
    private fun edit(change: (PlanDraft) -> PlanDraft) = mutableState.update { if (it.saving) it else it.copy(draft = change(it.draft)) }

    private companion object {
        /** Error code the backend reports for a revision conflict. */
        const val REVISION_CONFLICT = "revision_conflict"
    }
}
