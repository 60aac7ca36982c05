package life.lifeos.core.featurekit.screens

import java.util.concurrent.CancellationException

import life.lifeos.core.network.ApiError

/**
 * Reloads a screen through a single call: restarts the state, runs [call], then publishes either
 * the loaded answer or the failure.
 *
 * @param update Patches the screen's state flow in place.
 * @param failed Turns a thrown failure into the [ApiError] the screen shows.
 * @param call The network call itself.
 * @return How the refresh ended.
 */
suspend fun <Value> refreshScreen(
    update: ((ScreenState<Value>) -> ScreenState<Value>) -> Unit,
    failed: (Throwable) -> ApiError,
    call: suspend () -> Value,
): RefreshOutcome {
    // Every refresh starts by restarting the state, before the call runs.
    update(ScreenState<Value>::restarted)
    val answer =
        try {
            call()
        } catch (cancelled: CancellationException) {
            // Coroutine cancellation is rethrown rather than reported. This catch must stay above
            // the Exception catch, because CancellationException is itself an Exception.
            throw cancelled
        } catch (reason: Exception) {
            val error = failed(reason)
            // A failure that maps to a cancellation leaves the state untouched and reports
            // Superseded instead of Failed.
            if (error.isCancellation) {
                return RefreshOutcome.Superseded
            }
            update { it.afterFailure(error) }
            return RefreshOutcome.Failed(error)
        }
    update { ScreenState.Loaded(answer) }
    return RefreshOutcome.Refreshed
}
