/*
 * Loads one page of room history into the gap of a shared timeline window and exposes whether a
 * load is running and the last failure as state flows. The page is fetched on the io dispatcher
 * and merged into the window only if the timeline still holds the same gap, then the window is
 * persisted.
 */
package life.lifeos.core.sync

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import life.lifeos.core.network.ApiError

class TimelineGapLoader(
    private val roomId: String,
    private val dependencies: SyncDependencies,
    private val window: GapWindow,
) {
    private val state get() = window.state
    private val epoch get() = window.epoch

    private val atomicLoading = MutableStateFlow(false)
    private val atomicFailure = MutableStateFlow<ApiError?>(null)

    val loading: StateFlow<Boolean> = atomicLoading.asStateFlow()
    val failure: StateFlow<ApiError?> = atomicFailure.asStateFlow()

    suspend fun load() {
        val gap = state.value?.gap ?: return
        // Only the caller that flips the flag from false to true fetches, so overlapping calls
        // return at once.
        if (!atomicLoading.compareAndSet(false, true)) return
        atomicFailure.value = null
        // Captured before the request, so a reset during the fetch makes the page be dropped.
        val started = epoch.get()
        try {
            withContext(dependencies.io) {
                val page = dependencies.api.room(roomId, gap.before)
                // Fill only if the timeline was not reset and still has the same gap.
                state.update { current -> if (epoch.get() == started && current?.gap == gap) current.fillingGap(page) else current }
                window.persist()
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown instead of being recorded as a failure.
            throw error
        } catch (error: Exception) {
            val apiError = ApiError.wrap(error)
            // Errors flagged as cancellation are neither stored nor logged.
            if (!apiError.isCancellation) {
                atomicFailure.value = apiError
                dependencies.logger.warning("room_gap_failed", mapOf("room" to roomId, "reason" to apiError.logReason))
            }
        } finally {
            atomicLoading.value = false
        }
    }
}
