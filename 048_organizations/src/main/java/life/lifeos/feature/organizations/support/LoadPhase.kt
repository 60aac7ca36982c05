package life.lifeos.feature.organizations.support

import java.util.concurrent.CancellationException

import life.lifeos.core.network.ApiError

/** Where one of the slice's independent reads currently stands. */
sealed interface LoadPhase<out Value> {

    /** The read is in flight and nothing has yet answered. */
    data object Loading : LoadPhase<Nothing>

    /**
     * The read answered.
     *
     * A reload that fails after a success does not throw the answer away; the failure is kept
     * in [staleBy] instead.
     */
    data class Loaded<out Value>(val value: Value, val staleBy: ApiError? = null) : LoadPhase<Value>

    /** The read failed without a value to fall back on. */
    data class Failed(val failure: ApiError) : LoadPhase<Nothing>
}

/** The loaded value, or `null` while loading or after a failure with nothing loaded. */
val <Value> LoadPhase<Value>.value: Value? get() = (this as? LoadPhase.Loaded<Value>)?.value

/** Whether the read has answered with a value. */
val LoadPhase<*>.loaded: Boolean get() = this is LoadPhase.Loaded

/**
 * The phase a reload starts from.
 *
 * A loaded value stays while the reload is in flight, with its staleness cleared; a failure
 * restarts at [LoadPhase.Loading], and loading stays as it is.
 */
fun <Value> LoadPhase<Value>.restarted(): LoadPhase<Value> = when (this) {
    is LoadPhase.Loaded -> copy(staleBy = null)
    is LoadPhase.Failed -> LoadPhase.Loading
    // A reload started while another is still in flight leaves the phase as it is.
    LoadPhase.Loading -> this
}

/**
 * The phase a read that answered with [failure] settles in.
 *
 * It keeps a value it already has and marks it stale by [failure] rather than discarding it,
 * and otherwise becomes the failure.
 */
fun <Value> LoadPhase<Value>.afterFailure(failure: ApiError): LoadPhase<Value> = when (this) {
    is LoadPhase.Loaded -> copy(staleBy = failure)
    LoadPhase.Loading, is LoadPhase.Failed -> LoadPhase.Failed(failure)
}

/**
 * Re-runs one read's [call] and answers it into [update].
 *
 * The phase is first [restarted]; a value from [call] becomes [LoadPhase.Loaded]. A fault is
 * passed through [report], and unless it is a cancellation the phase settles with
 * [afterFailure].
 */
suspend fun <Value> reloading(
    update: ((LoadPhase<Value>) -> LoadPhase<Value>) -> Unit,
    report: (ApiError) -> ApiError,
    call: suspend () -> Value,
) {
    // Restarting before the call keeps an already loaded value on screen while the reload runs and
    // clears its old staleness.
    update(LoadPhase<Value>::restarted)
    // Cancellation is rethrown; any other exception becomes a refused attempt.
    val attempt = try {
        Attempt.Done(call())
    } catch (cancelled: CancellationException) {
        // Rethrowing leaves the phase as restarted, so a cancelled reload never shows as a
        // failure.
        throw cancelled
    } catch (error: Exception) {
        Attempt.Refused(ApiError.wrap(error))
    }
    when (attempt) {
        is Attempt.Done -> update { LoadPhase.Loaded(attempt.value) }
        is Attempt.Refused -> report(attempt.failure).takeUnless(ApiError::isCancellation)?.let {
            // Only the reported error is recorded, not the raw one; when the reporter's result is
            // a cancellation the phase is left as restarted.
            update { phase -> phase.afterFailure(it) }
        }
    }
}
