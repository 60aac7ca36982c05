package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.ContinueExecution
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError

/**
 * Owns "continue an execution": sending [ContinueExecution], guarding against a double-tap while
 * the request is in flight, and refreshing the room afterwards.
 */
public class ExecutionContinuer internal constructor(private val room: ContinuingRoom) {
  private val mutableContinuing = MutableStateFlow<String?>(null)

  /** The execution currently being continued. */
  public val continuing: StateFlow<String?> = mutableContinuing.asStateFlow()

  /** Intent ledger scope for continuation requests. */
  private companion object {
    const val SCOPE: String = "execution-continuation"
  }

  /**
   * Sends [ContinueExecution] for [execution], guarding against a double-tap while the request is
   * in flight and refreshing the room afterwards, whether or not the request succeeded. Gated to an
   * execution that can actually continue and isn't already being continued.
   */
  public suspend fun continueExecution(execution: RoomExecution) {
    // A null canContinue counts as not continuable.
    if (execution.canContinue != true) return
    // Only one continuation can be in flight at a time, for any execution. A tap while another is
    // pending returns without sending anything.
    if (!mutableContinuing.compareAndSet(null, execution.id)) return
    try {
      val result =
        try {
          Result.success(
            room.intents.submit(SCOPE, execution.id) { key ->
              room.send(execution.id, ContinueExecution(key))
            },
          )
        } catch (cancelled: CancellationException) {
          // Rethrown so coroutine cancellation isn't reported as a failure. The room isn't
          // refreshed then, but the finally block still clears the guard.
          throw cancelled
        } catch (failure: Exception) {
          Result.failure(ApiError.wrap(failure))
        }
      result.onFailure { error ->
        val apiError = error.apiError
        room.complain(room.localizer.message(apiError))
        room.logger.warning(
          "execution_continuation_failed",
          mapOf(
            "room" to room.roomId,
            "execution" to execution.id,
            "reason" to apiError.logReason,
          ),
        )
      }
      room.refresh()
    } finally {
      // Cleared even on cancellation or if refresh throws. Otherwise every later continuation
      // would be refused.
      mutableContinuing.value = null
    }
  }
}
