/*
 * Tracks which executions have a stop request in flight, sends those requests through the
 * messenger and applies the reply to the room timeline. stop adds the id to the requested set
 * before the call and removes it in finally. control reads a set of ids passed in by the caller to
 * build the control for one execution.
 */
package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.feature.conversation.logic.ExecutionStopControl

class ExecutionStopper(
    private val timeline: RoomTimeline,
    private val services: AppServices,
) {
    private val mutableRequested = MutableStateFlow<Set<String>>(emptySet())
    val requested: StateFlow<Set<String>> = mutableRequested.asStateFlow()

    /**
     * requested becomes true only when this execution's id is in the given set.
     */
    fun control(execution: RoomExecution, requested: Set<String>): ExecutionStopControl? =
        ExecutionStopControl.make(
            execution,
            requested = requested.contains(execution.id),
            localizer = services.localizer,
        )

    suspend fun stop(execution: RoomExecution) {
        // The id is marked before the network call, so a control built while waiting shows the
        // request as pending.
        mutableRequested.update { it + execution.id }
        try {
            // Cancellation propagates; any other failure is wrapped as an ApiError.
            val result = try {
                Result.success(services.messenger.stop(execution.id))
            } catch (cancelled: CancellationException) {
                // Rethrown so that coroutine cancellation is not shown as a failure toast or
                // logged.
                throw cancelled
            } catch (failure: Exception) {
                // Any other Exception becomes an ApiError; a Throwable that is not an Exception
                // escapes, though finally still runs.
                Result.failure(ApiError.wrap(failure))
            }
            // On success the messenger's reply goes to timeline.apply; on failure a toast is shown
            // and a warning is logged with the room, the execution id and the reason.
            result
                .onSuccess(timeline::apply)
                .onFailure { failure ->
                    val error = failure.apiError
                    services.toasts.showFailure(error, services.localizer.message(error))
                    services.logger.warning(
                        "execution_stop_failed",
                        mapOf(
                            "room" to timeline.roomId,
                            "execution" to execution.id,
                            "reason" to error.logReason,
                        ),
                    )
                }
        } finally {
            // Runs after success, failure or cancellation alike.
            mutableRequested.update { it - execution.id }
        }
    }
}
