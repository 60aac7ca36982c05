package life.lifeos.feature.administration.support

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.network.ApiError

/**
 * One independent calculated read: a [LoadPhase] machine, so loading, failure,
 * and value stay distinct.
 *
 * A refusal is reported through the owner's [report] and lands in this slot
 * and nowhere else. Cancellation propagates.
 */
class PhaseSlot<Value>(
    private val event: String,
    private val report: (String, ApiError) -> ApiError,
) {
    /**
     * Starts as Loading so a collector sees loading before the first fill completes.
     */
    private val mutablePhase = MutableStateFlow<LoadPhase<Value>>(LoadPhase.Loading)
    val phase: StateFlow<LoadPhase<Value>> = mutablePhase.asStateFlow()

    /**
     * Fill the slot from [fetch]. A slot without a value reports
     * [LoadPhase.Loading]; a slot that already holds a value stays
     * [LoadPhase.Loaded] while the fetch runs. Only a refused [Attempt]
     * replaces it with [LoadPhase.Failed], unless the reported failure is a
     * cancellation.
     */
    suspend fun fill(fetch: suspend () -> Value) {
        // A value already shown stays visible during a refresh instead of falling back to loading.
        if (mutablePhase.value.value == null) {
            mutablePhase.value = LoadPhase.Loading
        }
        val attempt: Attempt<Value> = try {
            Attempt.Done(fetch())
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: Exception) {
            Attempt.Refused(ApiError.wrap(failure))
        }
        when (attempt) {
            is Attempt.Done -> mutablePhase.value = LoadPhase.Loaded(attempt.value)
            is Attempt.Refused -> {
                // The failure stored is the one report returns, not the one caught.
                val reported = report(event, attempt.failure)
                // A failure reported as cancellation leaves the previous phase untouched, so the
                // slot keeps its last Loading or Loaded state.
                if (!reported.isCancellation) {
                    mutablePhase.value = LoadPhase.Failed(reported)
                }
            }
        }
    }
}
