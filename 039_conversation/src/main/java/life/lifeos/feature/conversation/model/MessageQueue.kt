package life.lifeos.feature.conversation.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import life.lifeos.core.contracts.MessageSteerState
import life.lifeos.core.contracts.RoomMessageQueue
import life.lifeos.core.contracts.SteeredRoomMessage
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.TimelineState
import life.lifeos.feature.conversation.logic.QueueEntry
import life.lifeos.feature.conversation.logic.QueueState
import life.lifeos.feature.conversation.logic.TurnQueue
import java.util.concurrent.CancellationException

/**
 * The room's queue lane: every message the user sent that waits behind the running turn,
 * in the order it will run.
 *
 * The queue is derived from the timeline through [TurnQueue]. A local move the server
 * hasn't confirmed yet sits in [optimistic] and replaces the derived entries in [view]
 * until the reorder call returns.
 */
class MessageQueue(
    private val room: QueueingRoom,
    state: StateFlow<TimelineState?>,
    scope: CoroutineScope,
) {
    /** The drag's local home while the reorder call is in flight. `null` → the derived order. */
    private val optimistic = MutableStateFlow<List<QueueEntry>?>(null)

    /** The last execution order the server confirmed, used when deriving the queue. */
    private val confirmed = MutableStateFlow<List<String>>(emptyList())

    /**
     * Re-entry guard, set synchronously, so a second tap can't start another queue write
     * before the first one has finished.
     */
    private var busy = false

    /**
     * The queue the composable renders: the entries derived from the timeline in the last
     * confirmed order, or the local move while its reorder call is in flight.
     */
    val view: StateFlow<QueueView> = combine(state, optimistic, confirmed) { timeline, moving, order ->
        val queue = timeline?.let { TurnQueue.of(it.messages, it.executions.values, it.currentExecution, order) }
            ?: TurnQueue.empty
        // The local move replaces only the entries; turnRunning still comes from the
        // timeline-derived queue.
        QueueView(entries = moving ?: queue.entries, turnRunning = queue.turnRunning)
    }.stateIn(scope, SharingStarted.Eagerly, QueueView())

    /**
     * Move [messageId] to queue position [index], shown locally until the server answers.
     * Does nothing if [TurnQueue.placed] can't place it there.
     */
    suspend fun move(messageId: String, index: Int) = acting {
        // Placement works on what is on screen now. A null result leaves the queue untouched and
        // sends nothing.
        val next = TurnQueue.placed(view.value.entries, messageId, index) ?: return@acting
        // Set before the call so the dragged order shows at once instead of snapping back while
        // the request runs.
        optimistic.value = next
        val result: Result<RoomMessageQueue> = try {
            // Only entries that already have an execution are sent in the new order.
            Result.success(room.requests.reorder(next.filter { it.executionId != null }.map { it.messageId }))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it ends the coroutine instead of showing a refusal
            // toast; busy is still cleared by acting's finally.
            throw e
        } catch (e: Exception) {
            Result.failure(ApiError.wrap(e))
        }
        result.onSuccess {
            // The server's answer is kept as execution ids in its order, and the derived queue
            // follows it from now on.
            confirmed.value = it.items.map { record -> record.executionId }
            // The reorder doesn't change the timeline by itself; refresh it so the derived
            // order catches up before the local move is dropped.
            room.feed.refresh()
        }.onFailure { error ->
            refuse(
                "message_queue_move_failed",
                messageId,
                error.apiError.logReason,
                room.text(StringKeys.chatQueueMoveRefused),
            )
        }
        // Cleared on success and failure alike. After a failure this drops back to the derived
        // order, which undoes the drag.
        optimistic.value = null
    }

    /**
     * Send [messageId] to the running turn instead of waiting behind it. The steer's
     * response is applied to the feed directly.
     */
    suspend fun sendToTurn(messageId: String) = acting {
        val result: Result<SteeredRoomMessage> = try {
            Result.success(room.requests.steer(messageId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(ApiError.wrap(e))
        }
        result.onSuccess { steered ->
            room.feed.apply(steered.message)
            // A steer that isn't being delivered still returns the message; the user must
            // not read it as a move that happened.
            val state = steered.message.steer?.state
            // A missing steer state counts as declined too, and is logged as "null".
            if (state != MessageSteerState.Delivering) {
                refuse(
                    "message_queue_steer_declined",
                    messageId,
                    state.toString(),
                    room.text(StringKeys.chatQueueSendToTurnRefused),
                )
            }
        }.onFailure { error ->
            refuse(
                "message_queue_steer_failed",
                messageId,
                error.apiError.logReason,
                room.text(StringKeys.chatQueueSendToTurnRefused),
            )
        }
    }

    /**
     * Remove the waiting message [messageId]: cancel its execution if it has one, then
     * delete and hide it. On failure the feed is refreshed so the lane shows what still stands.
     */
    suspend fun remove(messageId: String) = acting {
        // Only a Waiting entry can be removed; anything else returns without a request or a toast.
        val entry = view.value.entries.firstOrNull { it.messageId == messageId && it.state == QueueState.Waiting }
            ?: return@acting
        val result: Result<Unit> = try {
            // Cancel runs first so the execution can't start while the message is being deleted.
            // If a later step fails, earlier steps stay done, so the feed is refreshed.
            entry.executionId?.let { room.feed.applyTurn(room.requests.cancel(it)) }
            room.requests.delete(messageId)
            room.requests.hide(messageId)
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(ApiError.wrap(e))
        }
        result.onSuccess {
            // The message is forgotten locally only after cancel, delete and hide all succeeded.
            room.feed.forget(messageId)
            room.toasts.showAboveDock(room.text(StringKeys.chatQueueRemoved), IconName.CHECK)
        }.onFailure { failure ->
            val error = failure.apiError
            // Unlike move and steer, this shows the localized API error rather than a fixed text.
            refuse("message_queue_remove_failed", messageId, error.logReason, room.localizer().message(error))
            room.feed.refresh()
        }
    }

    /** Runs [block] behind the [busy] latch, so callers never fire two queue writes at once. */
    private suspend fun acting(block: suspend () -> Unit) {
        // The check and the set have no suspension between them. A call that arrives while busy is
        // dropped, not queued.
        if (busy) return
        busy = true
        try {
            block()
        } finally {
            busy = false
        }
    }

    private fun refuse(event: String, messageId: String, reason: String, text: String) {
        room.logger.warning(event, mapOf("room" to room.roomId, "message" to messageId, "reason" to reason))
        room.toasts.show(text, ToastCenter.Kind.Error)
    }
}
