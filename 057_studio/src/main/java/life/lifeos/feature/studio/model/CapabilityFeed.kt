package life.lifeos.feature.studio.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.MediaCapability
import life.lifeos.core.featurekit.screens.SavedScreen
import life.lifeos.core.featurekit.screens.ScreenSnapshot
import life.lifeos.core.network.ApiError
import life.lifeos.feature.studio.StudioServices

// Capability loader. A saved screen is shown first, then refreshed from the server.
class CapabilityFeed(private val services: StudioServices) {

    private val mutableState = MutableStateFlow<State>(State.Loading)
    val state: StateFlow<State> = mutableState.asStateFlow()

    // The loaded latch lives with the model, and loads are generation-fenced
    // against stale completions.
    private var started = false
    private var generation = 0

    private val snapshot: ScreenSnapshot<MediaCapability>? =
        services.screens?.of("capability", MediaCapability.serializer())

    // Starts the load once; later calls do nothing.
    suspend fun ensureLoaded() {
        if (!started) load()
    }

    // Re-runs the server load. Keeps showing the last loaded capability until the
    // next one resolves, and any in-flight load of an older generation is fenced
    // off so it cannot clobber the state this call publishes.
    suspend fun load() {
        // Set before the first suspension, so a concurrent ensureLoaded() does not start a second
        // load.
        started = true
        val current = ++generation
        // Taken before the request and handed to write() with the result.
        val capture = snapshot?.ticket()
        if (mutableState.value !is State.Ready) mutableState.value = State.Loading
        restore(current)
        try {
            val capability = services.api.capability()
            // A newer load() has bumped generation while this request was in flight, so this older
            // result is dropped instead of overwriting the newer one.
            if (current != generation) return
            mutableState.value = State.Ready(capability)
            if (capture != null) snapshot?.write(capability, capture)
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of becoming a Failed state.
            throw e
        } catch (e: Exception) {
            val error = services.failed("studio_capability_failed", e)
            // A failure never replaces a Ready capability, and stale-generation or cancellation
            // errors publish nothing.
            if (current == generation && !error.isCancellation && mutableState.value !is State.Ready) {
                mutableState.value = State.Failed(error)
            }
        }
    }

    private suspend fun restore(current: Int) {
        if (mutableState.value is State.Ready) return
        val saved = snapshot?.read() ?: return
        // Rechecked after the suspending read, because a newer load or a server result may have
        // published in the meantime.
        if (current == generation && mutableState.value !is State.Ready) {
            mutableState.value = State.Ready(saved.value)
        }
    }

    sealed interface State {
        data object Loading : State
        data class Ready(val capability: MediaCapability) : State
        data class Failed(val error: ApiError) : State
    }
}
