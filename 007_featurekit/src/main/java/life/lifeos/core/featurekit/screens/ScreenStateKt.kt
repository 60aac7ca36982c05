package life.lifeos.core.featurekit.screens

import life.lifeos.core.network.ApiError

/** Whether the slot has finished loading. */
fun ScreenState<*>.isLoaded(): Boolean = this is ScreenState.Loaded

/**
 * The state for fetching again: a failed slot goes back to [ScreenState.Loading], a loaded slot
 * keeps its content and drops its staleness, and a loading slot stays as it is.
 */
fun <Value> ScreenState<Value>.restarted(): ScreenState<Value> = when (this) {
    is ScreenState.Loading -> this
    is ScreenState.Loaded -> copy(staleBy = null)
    is ScreenState.Failed -> ScreenState.Loading
}

/**
 * The state after a failed fetch: over loaded content the refusal is kept as staleness beside
 * the content; otherwise the slot becomes [ScreenState.Failed] with the new refusal.
 */
fun <Value> ScreenState<Value>.afterFailure(failure: ApiError): ScreenState<Value> = when (this) {
    is ScreenState.Loading -> ScreenState.Failed(failure)
    is ScreenState.Loaded -> copy(staleBy = failure)
    is ScreenState.Failed -> ScreenState.Failed(failure)
}
