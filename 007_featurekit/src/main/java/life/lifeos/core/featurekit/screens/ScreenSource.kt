package life.lifeos.core.featurekit.screens

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.network.ApiError

/**
 * The state flow and fetch-or-snapshot read a data screen repeats: a [ScreenState] flow starting
 * at [ScreenState.Loading], updated through [CachedRead] with this screen's [ScreenSnapshot].
 */
class ScreenSource<Value : Any>(
    snapshot: ScreenSnapshot<Value>?,
    failed: (Throwable) -> ApiError,
) {
    /**
     * Starts at Loading, so collectors see a state before restore or reload has published
     * anything.
     */
    private val mutable = MutableStateFlow<ScreenState<Value>>(ScreenState.Loading)
    /**
     * restore, reload and replace all go through this one read and its snapshot.
     */
    private val read = CachedRead(snapshot, failed)
    /**
     * MutableStateFlow.update may run change more than once when writers race. Each change must
     * therefore be a side-effect-free function of the state it is given.
     */
    private val update: ((ScreenState<Value>) -> ScreenState<Value>) -> Unit =
        { change -> mutable.update { state -> change(state) } }

    /** The published screen state. */
    val state: StateFlow<ScreenState<Value>> = mutable.asStateFlow()

    /** Restores the screen state from its snapshot through the cached read. */
    suspend fun restore() {
        read.restore(update)
    }

    /**
     * Fetches fresh content through [call].
     *
     * @param call The network call producing the newest [Value].
     * @return How the refresh ended for this screen.
     */
    suspend fun reload(call: suspend () -> Value): RefreshOutcome = read.reload(update, call)

    /**
     * Replaces the current content with [value].
     *
     * @param value The replacement for the current content.
     */
    suspend fun replace(value: Value) {
        read.replace(update, value)
    }
}
