/*
 * Keeps a StateFlow of the subscription plan catalogue fetched from the platform, with its load
 * phase and any failed refresh. show loads only when no list is held, while reload always fetches.
 * Each reload and reset increments a generation counter, so a reload whose result arrives after a
 * newer call is dropped. saved merges one plan into the held list.
 */
package life.lifeos.feature.administration.plans

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.SubscriptionPlan
import life.lifeos.core.network.ApiError
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.Attempt
import life.lifeos.feature.administration.support.LoadPhase
import life.lifeos.feature.administration.support.value

/** Holds the subscription plan catalogue and merges saved plans into it. */
class PlansStore(val environment: AdministrationEnvironment) {

    data class State(
        val phase: LoadPhase<List<SubscriptionPlan>> = LoadPhase.Loading,
        /** The last refresh failed while a previous catalogue could still be drawn. */
        val refreshFailure: ApiError? = null,
    ) {
        /**
         * Returns null while no list is held (Loading or Failed) as well as for an unknown id.
         */
        fun plan(id: String): SubscriptionPlan? = phase.value?.firstOrNull { it.id == id }
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()
    /**
     * Read by reload after its fetch: a mismatch with the value it captured means a later reload
     * or reset ran meanwhile.
     */
    private var generation = 0

    /** Loads the catalogue only when no plans are cached yet. */
    suspend fun show() {
        if (state.value.phase.value == null) reload()
    }

    suspend fun reload() {
        generation++
        val current = generation
        // A held list stays visible during a refresh; Loading replaces it only when nothing is
        // cached.
        if (state.value.phase.value == null) mutableState.update { it.copy(phase = LoadPhase.Loading) }
        val attempt = try {
            Attempt.Done(environment.platform.plans())
        } catch (cancellation: CancellationException) {
            // Rethrown so coroutine cancellation is not recorded as a load failure.
            throw cancellation
        } catch (failure: Exception) {
            Attempt.Refused(ApiError.wrap(failure))
        }
        // A newer reload or reset superseded this one.
        if (current != generation) return
        when (attempt) {
            is Attempt.Done -> mutableState.value = State(phase = LoadPhase.Loaded(attempt.value))
            is Attempt.Refused -> {
                val failure = environment.reporter.failed("plans_load_failed", attempt.failure)
                if (failure.isCancellation) return
                mutableState.update {
                    // With no list, the whole phase fails; otherwise the old list stays and only
                    // refreshFailure is set.
                    if (it.phase.value == null) {
                        it.copy(phase = LoadPhase.Failed(failure))
                    } else {
                        it.copy(refreshFailure = failure)
                    }
                }
            }
        }
    }

    fun saved(plan: SubscriptionPlan) {
        mutableState.update { state ->
            val plans = state.phase.value.orEmpty()
            // An existing id is replaced in place; a new one is appended and sorted, so ids a, c
            // plus b give a, b, c.
            val updated = if (plans.any { it.id == plan.id }) {
                plans.map { if (it.id == plan.id) plan else it }
            } else {
                (plans + plan).sortedBy { it.id }
            }
            state.copy(phase = LoadPhase.Loaded(updated))
        }
    }

    fun reset() {
        // Makes any in-flight reload discard its result.
        generation++
        mutableState.value = State()
    }
}
