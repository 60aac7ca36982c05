package life.lifeos.core.featurekit.executions

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError

/**
 * The answering half of a room's executions. Owns the in-flight request-ids and the per-request
 * failures, and answers an input request.
 *
 * A second answer to a request-id that is still in flight is refused locally and never sent.
 */
class ExecutionAnswerer(private val room: AnsweringRoom) {
    private val mutableAnswering = MutableStateFlow<Set<String>>(emptySet())
    private val mutableFailures = MutableStateFlow<Map<String, String>>(emptyMap())

    val answering: StateFlow<Set<String>> = mutableAnswering.asStateFlow()
    val failures: StateFlow<Map<String, String>> = mutableFailures.asStateFlow()

    /** True if the answer was sent without a recorded failure; false if refused or failed. */
    suspend fun answer(executionId: String, input: AnswerExecutionInput): Boolean {
        val requestId = input.requestId
        // A duplicate is refused without touching failures, so an earlier attempt's state stays
        // visible.
        if (requestId in mutableAnswering.value) return false
        mutableAnswering.update { it + requestId }
        // Clears the previous failure for this request so a retry starts clean and the result
        // below reflects only this attempt.
        mutableFailures.update { it - requestId }
        try {
            val accepted = sent(executionId, input)
            accepted.onSuccess(room.apply)
            accepted.onFailure { cause ->
                val error = ApiError.wrap(cause)
                mutableFailures.update { it + (requestId to room.localizer.message(error)) }
                room.logger.warning(
                    "execution_input_failed",
                    mapOf("room" to room.roomId, "execution" to executionId, "reason" to error.logReason),
                )
                // The request is no longer pending: re-fetch so the prompt reflects the current state.
                if (error.code == NOT_PENDING) room.refresh()
            }
            // Failures are keyed by request-id, so this is false exactly when this attempt's
            // onFailure recorded one.
            return requestId !in mutableFailures.value
        } finally {
            // Released on every path, including failures and cancellation.
            mutableAnswering.update { it - requestId }
        }
    }

    /** Sends the answer, turning ordinary failures into a failed result while letting cancellation through. */
    private suspend fun sent(executionId: String, input: AnswerExecutionInput): Result<RoomExecution> =
        try {
            Result.success(room.send(executionId, input))
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            Result.failure(failure)
        }

    private companion object {
        const val NOT_PENDING = "input_request_not_pending"
    }
}
