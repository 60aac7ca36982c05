/*
 * Sends a dismissal for a room execution, drops the execution from the room once the send
 * succeeds, and on failure shows a localized message and logs a warning. The requested flow
 * exposes the ids whose dismissal is in flight, so observers can mark them. The same set turns
 * away a repeat call for an id already in it. The id leaves the set in a finally block on every
 * exit path.
 */
package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.ExecutionOutcomeDismissal
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError

class ExecutionDismisser(private val room: DismissingRoom) {
    private val mutableRequested = MutableStateFlow<Set<String>>(emptySet())
    val requested: StateFlow<Set<String>> = mutableRequested.asStateFlow()

    suspend fun dismiss(execution: RoomExecution) {
        if (execution.id in mutableRequested.value) return
        mutableRequested.update { it + execution.id }
        try {
            // Cancellation propagates; other failures are wrapped as API errors.
            val result: Result<ExecutionOutcomeDismissal> = try {
                Result.success(room.send(execution.id))
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (failure: Exception) {
                Result.failure(ApiError.wrap(failure))
            }
            if (result.isSuccess) room.drop(execution.id)
            result.onFailure { failure ->
                val error = failure.apiError
                room.complain(room.localizer.message(error))
                room.logger.warning(
                    "execution_dismiss_failed",
                    mapOf(
                        "room" to room.roomId,
                        "execution" to execution.id,
                        "reason" to error.logReason,
                    ),
                )
            }
        } finally {
            // Runs on success, failure and cancellation, so the id can be dismissed again
            // afterwards.
            mutableRequested.update { it - execution.id }
        }
    }
}
