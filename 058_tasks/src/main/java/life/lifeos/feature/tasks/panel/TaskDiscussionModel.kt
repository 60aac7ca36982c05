/*
 * Keeps the discussion thread of one task execution in a StateFlow and changes it through edit,
 * reload, loadOlder and send. Each suspending call reads the current State, calls
 * services.messenger, and writes results back with update on the latest value, so changes made
 * meanwhile survive. Errors go to services.reporter, and CancellationException is always rethrown.
 * send keys its request through services.intents by ledgerScope and the trimmed text.
 */
package life.lifeos.feature.tasks.panel

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.SendRoomMessage
import life.lifeos.core.contracts.ThreadSnapshot
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.DeliveryVerdict
import life.lifeos.feature.tasks.TaskScope
import life.lifeos.feature.tasks.TasksServices
import life.lifeos.feature.tasks.rules.ThreadNotes

/**
 * View-model for a task execution's discussion thread.
 */
public class TaskDiscussionModel(
    public val scope: TaskScope,
    public val rootId: String,
    private val services: TasksServices,
) {
    public data class State(
        val snapshot: ThreadSnapshot? = null,
        /** Failure from the last thread load. */
        val failure: ApiError? = null,
        val loadingOlder: Boolean = false,
        val sending: Boolean = false,
        val draft: String = "",
        /** The latest send failure. */
        val sendFailure: ApiError? = null,
    ) {
        /**
         * False until a snapshot has loaded, while a send is in flight, or when the draft is empty
         * or only whitespace.
         */
        public val canSend: Boolean
            get() = snapshot != null && !sending && draft.isNotBlank()
    }

    private val mutable = MutableStateFlow(State())
    public val state: StateFlow<State> = mutable.asStateFlow()

    /**
     * Extra fields passed with every reporter call from this model.
     */
    private val fields = mapOf("execution" to scope.executionId)
    /**
     * One scope per room and execution, combined with the message body to key and settle send
     * intents.
     */
    private val ledgerScope = "task-note.${scope.roomId}.${scope.executionId}"

    public fun edit(draft: String) {
        // Changing the draft hides the previous send error.
        mutable.update { it.copy(draft = draft, sendFailure = null) }
    }

    public suspend fun reload() {
        try {
            val fresh = services.messenger.thread(scope.roomId, rootId)
            // The previous snapshot, null on first load, is combined with the fresh one, and any
            // earlier load failure is cleared.
            mutable.update { it.copy(snapshot = ThreadNotes.refreshed(it.snapshot, fresh), failure = null) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val outcome = services.reporter.failed("task_discussion_load_failed", error, fields)
            // Failures the reporter classifies as cancellation are not shown as a load failure.
            if (!outcome.isCancellation) mutable.update { it.copy(failure = outcome) }
        }
    }

    public suspend fun loadOlder() {
        val current = state.value
        // Without a snapshot or an olderThan cursor there is nothing to page back to.
        val before = current.snapshot?.olderThan ?: return
        if (current.loadingOlder) return
        mutable.update { it.copy(loadingOlder = true) }
        try {
            val older = services.messenger.thread(scope.roomId, rootId, before = before)
            // Works on the latest state, so a reload or send that finished meanwhile is kept; if
            // the snapshot is null by then, the older page is dropped.
            mutable.update { latest ->
                latest.copy(snapshot = latest.snapshot?.let { ThreadNotes.prepending(older, current = it) })
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            services.reporter.toast("task_discussion_older_failed", error, fields)
        } finally {
            // Runs on success, error and cancellation alike, so paging is never left blocked.
            mutable.update { it.copy(loadingOlder = false) }
        }
    }

    public suspend fun send() {
        val current = state.value
        // For a draft of "  hi " the body sent is "hi"; canSend guarantees it is not empty.
        val body = current.draft.trim()
        if (!current.canSend) return
        // Without consent the send stops before any state changes.
        if (!services.aiConsent.ensure()) return
        val outgoing = SendRoomMessage(
            text = body,
            // Replies go into the thread under rootId.
            threadRootId = rootId,
            clientRequestId = services.intents.key(ledgerScope, body),
        )
        mutable.update { it.copy(sending = true, sendFailure = null) }
        try {
            val accepted = services.messenger.send(scope.roomId, outgoing)
            services.intents.settle(ledgerScope, body)
            // The accepted message joins the latest snapshot, and the draft is cleared even if it
            // was edited during the send.
            mutable.update { latest ->
                latest.copy(
                    snapshot = latest.snapshot?.let { snapshot ->
                        snapshot.copy(messages = ThreadNotes.merge(snapshot.messages, listOf(accepted.message)))
                    },
                    draft = "",
                )
            }
            // A refusal on an accepted message only raises a toast; the message stays merged.
            accepted.refusal?.let { services.reporter.toast(ApiError.Failure(it)) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val outcome = services.reporter.failed("task_discussion_send_failed", error, fields)
            if (outcome.isCancellation) return
            // Settle the intent only when the failure carries a refusal code.
            if (DeliveryVerdict.refusalCode(outcome) != null) services.intents.settle(ledgerScope, body)
            mutable.update { it.copy(sendFailure = outcome) }
        } finally {
            // Also runs after the early return for cancellation, so sending never stays true.
            mutable.update { it.copy(sending = false) }
        }
    }
}
